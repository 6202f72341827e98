// Stands in for the outside library com.zlabs.ml, which no registry serves.
package com.zlabs.ml.algo.anomalydetection.ensemble;

import com.zlabs.ml.algo.anomalydetection.rpca.OutlierDetector;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs two detectors on each column of the data (rows are points in time) against the robust
 * trend-and-season fit of the column: robust z-score (more than 3 robust standard deviations) and
 * the far-out interquartile fences (beyond 3 interquartile ranges). A point is an anomaly only
 * when both agree.
 */
public class AnomalyDetectionExecutor {

    private static final String ROBUST_Z_SCORE = "RobustZScore";
    private static final String INTER_QUARTILE_RANGE = "InterQuartileRange";

    /**
     * Returns a QueryResult.
     */
    public Object executeAlgorithm(double[][] data, AnomalyDetectionParameters parameters) {
        Map<Integer, Map<String, Map<String, Map<String, Double>>>> deepExplanation = new LinkedHashMap<>();
        int columns = data.length == 0 ? 0 : data[0].length;
        for (int c = 0; c < columns; c++) {
            int offset = parameters.isDoADFT() ? 1 : 0;
            double[] values = new double[Math.max(0, data.length - offset)];
            for (int t = 0; t < values.length; t++) {
                values[t] = parameters.isDoADFT() ? data[t + 1][c] - data[t][c] : data[t][c];
            }
            if (values.length < 3) {
                continue;
            }
            double[] expected = OutlierDetector.expected(values);
            boolean[] zScore = OutlierDetector.flag(values, expected);
            boolean[] fences = fences(values, expected);
            String suffix = columns > 1 ? "#" + c : "";
            for (int t = 0; t < values.length; t++) {
                if (zScore[t] && fences[t]) {
                    String type = values[t] >= expected[t] ? "Rise" : "Fall";
                    Map<String, Map<String, Map<String, Double>>> byDetector = deepExplanation.computeIfAbsent(t + offset, k -> new LinkedHashMap<>());
                    for (String detector : new String[]{ROBUST_Z_SCORE, INTER_QUARTILE_RANGE}) {
                        Map<String, Map<String, Double>> byType = new LinkedHashMap<>();
                        byType.put(type, OutlierDetector.describe(values[t], expected[t]));
                        byDetector.put(detector + suffix, byType);
                    }
                }
            }
        }
        return new QueryResult(deepExplanation);
    }

    private static boolean[] fences(double[] values, double[] expected) {
        int n = values.length;
        double[] remainder = new double[n];
        for (int t = 0; t < n; t++) {
            remainder[t] = values[t] - expected[t];
        }
        double[] sorted = OutlierDetector.spread(values, expected);
        Arrays.sort(sorted);
        double q1 = quantile(sorted, 0.25);
        double q3 = quantile(sorted, 0.75);
        double iqr = Math.max(q3 - q1, 1e-6 * OutlierDetector.typicalSize(values));
        boolean[] flagged = new boolean[n];
        for (int t = 0; t < n; t++) {
            flagged[t] = remainder[t] < q1 - 3 * iqr || remainder[t] > q3 + 3 * iqr;
        }
        return flagged;
    }

    private static double quantile(double[] sorted, double p) {
        double position = p * (sorted.length - 1);
        int below = (int) Math.floor(position);
        int above = (int) Math.ceil(position);
        return sorted[below] + (position - below) * (sorted[above] - sorted[below]);
    }
}
