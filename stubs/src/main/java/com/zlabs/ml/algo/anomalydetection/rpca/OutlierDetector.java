// Stands in for the outside library com.zlabs.ml, which no registry serves.
package com.zlabs.ml.algo.anomalydetection.rpca;

import com.zlabs.ml.timeseries.forecast.ForecastHandler;
import com.zlabs.ml.timeseries.stl.STLForecastFitDetails;
import com.zlabs.ml.wrapper.api.data.TimeSeriesData;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Splits a series into a smooth part (robust trend and season, the expected values) and a sparse
 * part: the points whose remainder lies more than 3 robust standard deviations (1.4826 * median
 * absolute deviation) from the median remainder are anomalies.
 */
public class OutlierDetector {

    private static final double CUTOFF = 3.0;

    public QueryResult detectOutlier(TimeSeriesData timeSeriesData, RPCAParameters rpcaParameters) {
        double[] values = timeSeriesData.getValues();
        Map<Integer, Map<String, Double>> lower = new LinkedHashMap<>();
        Map<Integer, Map<String, Double>> upper = new LinkedHashMap<>();
        Map<Integer, Map<String, Double>> explanation = new LinkedHashMap<>();
        double[] expected = expected(values);
        boolean[] flagged = flag(values, expected);
        for (int t = 0; t < values.length; t++) {
            if (!flagged[t]) {
                continue;
            }
            Map<String, Double> info = describe(values[t], expected[t]);
            Double minShare = rpcaParameters.getFilterAnomaliesBelow();
            if (minShare != null && info.get("DeviationPercentage") < minShare * 100) {
                continue;
            }
            (values[t] < expected[t] ? lower : upper).put(t, info);
            explanation.put(t, info);
        }
        return new QueryResult(lower, upper, explanation);
    }

    /**
     * Trend plus season of a robust fit, at each point.
     */
    public static double[] expected(double[] values) {
        STLForecastFitDetails fit = STLForecastFitDetails.fit(values, ForecastHandler.findSeasonalPeriod(values, 0));
        double[] expected = new double[values.length];
        for (int t = 0; t < values.length; t++) {
            expected[t] = fit.trendAt(t) + fit.seasonAt(t);
        }
        return expected;
    }

    /**
     * The points whose remainder (value - expected) is more than 3 robust standard deviations from
     * the median remainder.
     */
    public static boolean[] flag(double[] values, double[] expected) {
        int n = values.length;
        double[] remainder = new double[n];
        for (int t = 0; t < n; t++) {
            remainder[t] = values[t] - expected[t];
        }
        double median = median(remainder);
        double[] deviation = new double[n];
        for (int t = 0; t < n; t++) {
            deviation[t] = Math.abs(remainder[t] - median);
        }
        // Rounding noise of an exact fit is not spread: the scale is at least a millionth of the
        // typical size of the values.
        double scale = Math.max(1.4826 * median(deviation), 1e-6 * typicalSize(values));
        boolean[] flagged = new boolean[n];
        for (int t = 0; t < n; t++) {
            flagged[t] = deviation[t] > CUTOFF * scale;
        }
        return flagged;
    }

    /**
     * Mean absolute value of the series.
     */
    public static double typicalSize(double[] values) {
        double sum = 0;
        for (double value : values) {
            sum += Math.abs(value);
        }
        return values.length == 0 ? 0 : sum / values.length;
    }

    /**
     * Actual, Expected and DeviationPercentage of one point.
     */
    public static Map<String, Double> describe(double actual, double expected) {
        Map<String, Double> info = new LinkedHashMap<>();
        info.put("Actual", actual);
        info.put("Expected", expected);
        info.put("DeviationPercentage", expected != 0 ? Math.abs(actual - expected) / Math.abs(expected) * 100 : Double.POSITIVE_INFINITY);
        return info;
    }

    private static double median(double[] values) {
        double[] sorted = values.clone();
        Arrays.sort(sorted);
        int n = sorted.length;
        return n == 0 ? 0 : (n % 2 == 1 ? sorted[n / 2] : (sorted[n / 2 - 1] + sorted[n / 2]) / 2);
    }
}
