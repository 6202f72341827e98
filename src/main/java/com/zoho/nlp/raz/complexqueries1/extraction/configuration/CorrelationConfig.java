/*
 * Stores correlation settings, a periodicity and an algorithm, through plain setters, and
 * serializes whichever of them are non-null. The algorithm starts as PEARSONS, so a fresh instance
 * with no periodicity set still yields a JSON object holding only correlation_algorithm.
 */
package com.zoho.nlp.raz.complexqueries1.extraction.configuration;

import com.zoho.nlp.insights.correlation.CorrelationAlgorithm;

import org.json.JSONObject;

public class CorrelationConfig implements ConceptConfiguration {

    private Periodicity periodicity;
    /**
     * Non-null by default; only an explicit setCorrelationAlgorithm(null) drops the key from
     * toJSON.
     */
    private CorrelationAlgorithm correlationAlgorithm = CorrelationAlgorithm.PEARSONS;

    public Periodicity getPeriodicity() {
        return periodicity;
    }

    public void setPeriodicity(Periodicity periodicity) {
        this.periodicity = periodicity;
    }

    public CorrelationAlgorithm getCorrelationAlgorithm() {
        return correlationAlgorithm;
    }

    public void setCorrelationAlgorithm(CorrelationAlgorithm correlationAlgorithm) {
        this.correlationAlgorithm = correlationAlgorithm;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject configJSON = new JSONObject();

        if (periodicity != null) {
            // Periodicity declares no toString, so this writes the constant's name, e.g. MONTHLY
            // becomes "MONTHLY".
            configJSON.put("periodicity", periodicity.toString());
        }

        if (correlationAlgorithm != null) {
            configJSON.put("correlation_algorithm", correlationAlgorithm.toString());
        }

        return configJSON;
    }
}
