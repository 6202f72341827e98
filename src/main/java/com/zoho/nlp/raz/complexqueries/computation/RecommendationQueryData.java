/*
 * Result holder for a recommendation query, pairing the computation result passed to the
 * superclass with one insight measure fixed at construction.
 */
package com.zoho.nlp.raz.complexqueries.computation;

import com.zoho.nlp.computationengine.ComputationResult;
import com.zoho.nlp.insights.dataholder.InsightMeasure;

public class RecommendationQueryData extends ComplexQueryData {

    /**
     * Assigned only in the constructor, with no setter, so it stays the value passed in, null
     * included.
     */
    private InsightMeasure insightMeasure;

    public RecommendationQueryData(InsightMeasure insightMeasure, ComputationResult computationResult) {
        super(computationResult);
        this.insightMeasure = insightMeasure;
    }

    public InsightMeasure getInsightMeasure() {
        return insightMeasure;
    }
}
