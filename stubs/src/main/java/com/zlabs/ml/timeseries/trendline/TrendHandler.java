// Stands in for the outside library com.zlabs.ml, which no registry serves.
package com.zlabs.ml.timeseries.trendline;

import java.util.Arrays;

import org.apache.commons.math3.distribution.NormalDistribution;

/**
 * Trend of a series by the Mann-Kendall test: the direction is the Sen slope (median slope over
 * all pairs of points; 0 for a flat series), the strength is |Kendall tau| (0 to 1), and a trend
 * is detected when the test is significant at 5%.
 */
public class TrendHandler {

    private static final double SIGNIFICANCE = 0.05;

    private final double trendDirection;
    private final double trendStrength;
    private final boolean trendDetected;

    public TrendHandler(double[] series) {
        int n = series.length;
        int pairs = n * (n - 1) / 2;
        double[] slopes = new double[pairs];
        long s = 0;
        int index = 0;
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                double diff = series[j] - series[i];
                s += (long) Math.signum(diff);
                slopes[index++] = diff / (j - i);
            }
        }
        Arrays.sort(slopes);
        trendDirection = pairs == 0 ? 0 : (pairs % 2 == 1 ? slopes[pairs / 2] : (slopes[pairs / 2 - 1] + slopes[pairs / 2]) / 2);
        trendStrength = pairs == 0 ? 0 : Math.abs((double) s) / pairs;
        double variance = n * (n - 1) * (2.0 * n + 5) / 18;
        double z = s > 0 ? (s - 1) / Math.sqrt(variance) : (s < 0 ? (s + 1) / Math.sqrt(variance) : 0);
        double pValue = variance > 0 ? 2 * (1 - new NormalDistribution().cumulativeProbability(Math.abs(z))) : 1;
        trendDetected = pValue < SIGNIFICANCE && trendDirection != 0;
    }

    /**
     * Above 0 for an upward, below 0 for a downward trend, 0 for none: the change per point.
     */
    public double getTrendDirection() {
        return trendDirection;
    }

    public double getTrendStrength() {
        return trendStrength;
    }

    public boolean isTrendDetected() {
        return trendDetected;
    }
}
