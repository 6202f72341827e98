/*
 * Insight configuration that adds a correlation algorithm and target date and non-date column
 * indexes to the base meta. None of the three is set by the constructor, so the expected order is
 * to construct, call the setters the finder needs, then read; an unset value reads as null.
 */
package com.zoho.nlp.insights.finder;

import com.zoho.nlp.insights.correlation.CorrelationAlgorithm;
import com.zoho.nlp.insights.db.meta.InsightMeta;

public class MeasureCategoryValCorrelationInsightConfig extends InsightConfiguration {

    /**
     * Null until setCorrelationAlgorithm is called.
     */
    private CorrelationAlgorithm correlationAlgorithm;
    private Integer targetDateColIndex;
    private Integer targetNonDateColIndex;
    
    public MeasureCategoryValCorrelationInsightConfig(InsightMeta insightMeta) {
        super(insightMeta);
    }

    public void setCorrelationAlgorithm(CorrelationAlgorithm correlationAlgorithm) {
        this.correlationAlgorithm = correlationAlgorithm;
    }

    public void setTargetDateColIndex(Integer targetDateColIndex) {
        this.targetDateColIndex = targetDateColIndex;
    }

    public void setTargetNonDateColIndex(Integer targetNonDateColIndex) {
        this.targetNonDateColIndex = targetNonDateColIndex;
    }

    public CorrelationAlgorithm getCorrelationAlgorithm() {
        return correlationAlgorithm;
    }

    public Integer getTargetDateColIndex() {
        return targetDateColIndex;
    }

    public Integer getTargetNonDateColIndex() {
        return targetNonDateColIndex;
    }
    
}
