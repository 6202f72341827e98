// Stands in for the outside library com.zlabs.ml, which no registry serves.
package com.zlabs.ml.algo.anomalydetection.ensemble;

import java.util.Map;

/**
 * Anomalies agreed by the detectors of AnomalyDetectionExecutor.
 */
public class QueryResult {

    private final Map<Integer, Map<String, Map<String, Map<String, Double>>>> deepExplanation;

    QueryResult(Map<Integer, Map<String, Map<String, Map<String, Double>>>> deepExplanation) {
        this.deepExplanation = deepExplanation;
    }

    /**
     * Row index to detector name to "Rise" (above the expected value) or "Fall" (below) to
     * "Actual", "Expected" and "DeviationPercentage".
     */
    public Map<Integer, Map<String, Map<String, Map<String, Double>>>> getDeepExplanation() {
        return deepExplanation;
    }
}
