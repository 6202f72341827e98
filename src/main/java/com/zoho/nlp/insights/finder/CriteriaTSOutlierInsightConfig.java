/*
 * Stores two column indexes and the TimeSeriesAPIImplementation to apply, on top of the state
 * DescriptiveIC builds from the InsightMeta. None of the three is set by the constructor, so each
 * stays null until its setter runs, and the getters return exactly what was stored.
 */
package com.zoho.nlp.insights.finder;

import com.zoho.nlp.computationengine.configuration.TimeSeriesAPIImplementation;
import com.zoho.nlp.insights.db.meta.InsightMeta;

public class CriteriaTSOutlierInsightConfig extends DescriptiveIC {

    /**
     * Boxed Integer, so null marks an index that was never set and is distinct from column 0.
     */
    private Integer targetDateColIndex;
    private Integer targetNonDateColIndex;
    private TimeSeriesAPIImplementation apiImplementation;

    public CriteriaTSOutlierInsightConfig(InsightMeta insightMeta) {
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

    public TimeSeriesAPIImplementation getApiImplementation() {
        return apiImplementation;
    }

    public void setApiImplementation(TimeSeriesAPIImplementation apiImplementation) {
        this.apiImplementation = apiImplementation;
    }

}
