/*
 * Holds two column indexes and a TrendConfiguration, alongside the state DescriptiveIC builds from
 * the InsightMeta. The constructor sets none of them, so all three stay null until their setters
 * run, and the getters return exactly what was stored.
 */
package com.zoho.nlp.insights.finder;

import com.zoho.nlp.computationengine.configuration.TrendConfiguration;
import com.zoho.nlp.insights.db.meta.InsightMeta;

public class CriteriaTrendInsightConfig extends DescriptiveIC {

    /**
     * Integer rather than int, so an unset index reads as null instead of being confused with
     * column 0.
     */
    private Integer targetDateColIndex;
    private Integer targetNonDateColIndex;
    private TrendConfiguration trendConfiguration;

    public CriteriaTrendInsightConfig(InsightMeta insightMeta) {
        super(insightMeta);
    }


    public void setTargetDateColIndex(Integer targetDateColIndex) {
        this.targetDateColIndex = targetDateColIndex;
    }

    
    public void setTargetNonDateColIndex(Integer targetNonDateColIndex) {
        this.targetNonDateColIndex = targetNonDateColIndex;
    }

   
    public Integer getTargetDateColIndex() {
        return targetDateColIndex;
    }

   
    public Integer getTargetNonDateColIndex() {
        return targetNonDateColIndex;
    }

    public TrendConfiguration getTrendConfiguration() {
        return trendConfiguration;
    }

    public void setTrendConfiguration(TrendConfiguration trendConfiguration) {
        this.trendConfiguration = trendConfiguration;
    }

}
