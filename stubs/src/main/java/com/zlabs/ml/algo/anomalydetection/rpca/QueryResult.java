// Stands in for the outside library com.zlabs.ml, which no registry serves.
package com.zlabs.ml.algo.anomalydetection.rpca;

import java.util.Map;

/**
 * Anomalies found by OutlierDetector, by position in the series. Each holds "Actual",
 * "Expected" and "DeviationPercentage" (|actual - expected| / |expected| * 100).
 */
public class QueryResult {

    private final Map<Integer, Map<String, Double>> lowerAnomalies;
    private final Map<Integer, Map<String, Double>> upperAnomalies;
    private final Map<Integer, Map<String, Double>> explanation;

    QueryResult(Map<Integer, Map<String, Double>> lowerAnomalies, Map<Integer, Map<String, Double>> upperAnomalies,
            Map<Integer, Map<String, Double>> explanation) {
        this.lowerAnomalies = lowerAnomalies;
        this.upperAnomalies = upperAnomalies;
        this.explanation = explanation;
    }

    /**
     * Points below their expected value.
     */
    public Map<Integer, Map<String, Double>> getLowerAnomalies() {
        return lowerAnomalies;
    }

    /**
     * Points above their expected value.
     */
    public Map<Integer, Map<String, Double>> getUpperAnomalies() {
        return upperAnomalies;
    }

    /**
     * All anomalies, lower and upper.
     */
    public Map<Integer, Map<String, Double>> getExplanation() {
        return explanation;
    }
}
