/*
 * Holds one target date column index and a TrendConfiguration, alongside what DescriptiveIC builds
 * from the InsightMeta. The constructor sets neither, so both read null until their setters run.
 */
package com.zoho.nlp.insights.finder;

import com.zoho.nlp.computationengine.configuration.TrendConfiguration;
import com.zoho.nlp.insights.db.meta.InsightMeta;

public class TrendInsightConfig extends DescriptiveIC {

    /**
     * Boxed, so null marks an unset index, which stays distinct from column 0.
     */
    private Integer targetDateColIndex;
    private TrendConfiguration trendConfiguration;

    public TrendInsightConfig(InsightMeta insightMeta) {
        super(insightMeta);
    }

    public void setTargetDateColIndex(Integer targetDateColIndex) {
        this.targetDateColIndex = targetDateColIndex;
    }

    public Integer getTargetDateColIndex() {
        return targetDateColIndex;
    }

    public TrendConfiguration getTrendConfiguration() {
        return trendConfiguration;
    }

    public void setTrendConfiguration(TrendConfiguration trendConfiguration) {
        this.trendConfiguration = trendConfiguration;
    }

}
