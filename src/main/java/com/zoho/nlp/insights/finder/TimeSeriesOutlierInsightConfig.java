/*
 * Holds one target date column index and the TimeSeriesAPIImplementation to apply, on top of what
 * DescriptiveIC builds from the InsightMeta. Neither is set by the constructor, so both stay null
 * until their setters are called.
 */
package com.zoho.nlp.insights.finder;

import com.zoho.nlp.computationengine.configuration.TimeSeriesAPIImplementation;
import com.zoho.nlp.insights.db.meta.InsightMeta;

public class TimeSeriesOutlierInsightConfig extends DescriptiveIC {

    /**
     * Boxed, so null marks an unset index, which stays distinct from column 0.
     */
    private Integer targetDateColIndex;
    private TimeSeriesAPIImplementation apiImplementation;

    public TimeSeriesOutlierInsightConfig(InsightMeta insightMeta) {
        super(insightMeta);
    }

    public void setTargetDateColIndex(Integer targetDateColIndex) {
        this.targetDateColIndex = targetDateColIndex;
    }

    public Integer getTargetDateColIndex() {
        return targetDateColIndex;
    }

    public TimeSeriesAPIImplementation getApiImplementation() {
        return apiImplementation;
    }

    public void setApiImplementation(TimeSeriesAPIImplementation apiImplementation) {
        this.apiImplementation = apiImplementation;
    }

}
