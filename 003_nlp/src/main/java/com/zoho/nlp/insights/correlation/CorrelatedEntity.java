/*
 * Records one correlation coefficient between two named entities for a measure, with the p-value
 * and standard error left null until set through their setters after construction. The
 * coefficient, entity pair and measure are fixed once built.
 */
package com.zoho.nlp.insights.correlation;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.insights.dataholder.InsightMeasure;

public class CorrelatedEntity {
    private final InsightMeasure insightMeasure;
    private final Pair<String, String> correlatedEntites;
    private final Double correlation;
    /**
     * Null until setpValue is called; toString prints "null" in that case.
     */
    private Double pValue;
    private Double stdError;

    public CorrelatedEntity(Double correlation, Pair<String, String> correlatedEntites, InsightMeasure insightMeasure) {
        this.correlation = correlation;
        this.correlatedEntites = correlatedEntites;
        this.insightMeasure = insightMeasure;
    }

    public Double getpValue() {
        return pValue;
    }

    public void setpValue(Double pValue) {
        this.pValue = pValue;
    }

    public Double getStdError() {
        return stdError;
    }

    public void setStdError(Double stdError) {
        this.stdError = stdError;
    }

    public Double getCorrelation() {
        return correlation;
    }

    public Pair<String, String> getCorrelatedEntites() {
        return correlatedEntites;
    }

    public InsightMeasure getInsightMeasure() {
        return insightMeasure;
    }

    /**
     * A null measure gives an empty column name, but the entity pair is dereferenced directly, so
     * it must be non-null here.
     */
    @Override
    public String toString() {
        String columnName = insightMeasure!=null? insightMeasure.getColumnName() : "";
        return columnName +
        ", correlatedEntites=" + correlatedEntites.getFirst() +" "+correlatedEntites.getSecond() +
        ", correlation=" + correlation +
        ", pValue=" + pValue +
        ", stdError=" + stdError;
    }

}
