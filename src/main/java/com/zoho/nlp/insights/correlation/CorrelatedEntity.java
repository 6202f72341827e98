/*
 * Holds one correlation result for a measure: the pair of values that correlate and the
 * coefficient. The p-value, standard error and data points are filled in later through setters.
 * CorrelationFinder builds these from computation-engine output and ranks them by coefficient and
 * p-value.
 */
package com.zoho.nlp.insights.correlation;

import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.insights.dataholder.InsightMeasure;

import java.util.List;

public class CorrelatedEntity {
    private final InsightMeasure insightMeasure;
    /**
     * The two correlated values as strings, in the order the engine's measure pair gave them.
     */
    private final Pair<String,String> correlatedEntites;
    private final Double correlation;
    /**
     * Stays null until setpValue is called; CorrelationFinder's p-value comparator treats a null
     * here as a tie.
     */
    private Double pValue;
    private Double stdError;
    /**
     * Set only by CorrelationFinder.populateCorrelation; populatePeerCorrelation leaves it null.
     */
    private List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints;

    public CorrelatedEntity(Double correlation, Pair<String, String> correlatedEntites, InsightMeasure im) {
        this.correlation = correlation;
        this.correlatedEntites = correlatedEntites;
        this.insightMeasure = im;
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

    public List<Pair<ComputationColumn[], List<List<Object[]>>>> getDataPoints() {
        return dataPoints;
    }

    public void setDataPoints(List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints) {
        this.dataPoints = dataPoints;
    }

    @Override
    public String toString() {
        String columnName = insightMeasure != null ? insightMeasure.getColumnName() : "";
        // A null insightMeasure gives an empty name prefix, but a null correlatedEntites makes
        // this throw NullPointerException.
        return columnName + ", correlatedEntites=" + correlatedEntites.getFirst() + " " + correlatedEntites.getSecond() + ", correlation=" + correlation + ", pValue=" + pValue + ", stdError=" + stdError;
    }
}
