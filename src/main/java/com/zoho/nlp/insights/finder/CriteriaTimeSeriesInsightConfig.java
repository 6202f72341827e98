/*
 * Insight configuration that adds the index of a target date column and of a target non-date
 * column to the meta held by the base class. Both are null until their setters are called, so a
 * reader must allow for null before unboxing.
 */
package com.zoho.nlp.insights.finder;

import com.zoho.nlp.insights.db.meta.InsightMeta;

public class CriteriaTimeSeriesInsightConfig extends InsightConfiguration{

    private Integer targetDateColIndex;
    private Integer targetNonDateColIndex;
    
    public CriteriaTimeSeriesInsightConfig(InsightMeta insightMeta) {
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
    
    

}
