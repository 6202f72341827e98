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
     * The expected values of the season length whose remainder is smallest (the season of the
     * robust fit's own choice first, then the shorter ones): a season explains the deviations that
     * every season repeats, an anomaly stays.
     */
    public static double[] expected(double[] values) {
        int preferred = ForecastHandler.findSeasonalPeriod(values, 0);
        double[] best = expected(values, preferred);
        double smallest = meanRemainder(values, best);
        for (int period = 2; period <= values.length / 2; period++) {
            double[] candidate = expected(values, period);
            double remainder = meanRemainder(values, candidate);
            if (remainder < smallest) {
                best = candidate;
                smallest = remainder;
            }
        }
        return best;
    }

    /**
     * Mean size of the remainders that measure the spread.
     */
    private static double meanRemainder(double[] values, double[] expected) {
        double sum = 0;
        double[] spread = spread(values, expected);
        for (double remainder : spread) {
            sum += Math.abs(remainder);
        }
        return spread.length == 0 ? 0 : sum / spread.length;
    }

    /**
     * Trend plus season of a robust fit, at each point, plus the part of the remainder that the
     * seasons share at that point's position in the season: the robust fit leaves out sharp
     * seasonal periods (a peak month that each year has), which are no anomalies. The season is
     * smooth (at most 3 harmonics), the full profile only where three seasons show each position:
     * it sets each position from its own points, which two seasons cannot tell from an anomaly.
     */
    private static double[] expected(double[] values, int period) {
        int harmonics = Math.min(3, values.length >= 3 * period ? period / 2 : period / 2 - 1);
        STLForecastFitDetails fit = STLForecastFitDetails.fit(values, period, harmonics);
        double[] expected = new double[values.length];
        for (int t = 0; t < values.length; t++) {
            expected[t] = fit.trendAt(t) + fit.seasonAt(t);
        }
        for (int position = 0; position < period; position++) {
            double shared = sharedRemainder(values, expected, position, period);
            for (int t = position; t < values.length; t += period) {
                expected[t] += shared;
            }
        }
        return expected;
    }

    /**
     * The part of the remainder that the seasons share at the position: the median over the
     * seasons when there are three or more, the smaller of two of the same sign, else 0 (one
     * season alone, or two that disagree, tell no season from an anomaly).
     */
    private static double sharedRemainder(double[] values, double[] expected, int position, int period) {
        int count = (values.length - 1 - position) / period + 1;
        double[] remainders = new double[count];
        for (int i = 0; i < count; i++) {
            int t = position + i * period;
            remainders[i] = values[t] - expected[t];
        }
        if (count >= 3) {
            Arrays.sort(remainders);
            return remainders[(count - 1) / 2];
        }
        return count == 2 && Math.signum(remainders[0]) == Math.signum(remainders[1])
                ? (Math.abs(remainders[0]) < Math.abs(remainders[1]) ? remainders[0] : remainders[1]) : 0;
    }

    /**
     * The points whose remainder (value - expected) is more than 3 robust standard deviations from
     * the median remainder.
     */
    public static boolean[] flag(double[] values, double[] expected) {
        double[] centerAndScale = centerAndScale(values, expected);
        boolean[] flagged = new boolean[values.length];
        for (int t = 0; t < values.length; t++) {
            flagged[t] = Math.abs(values[t] - expected[t] - centerAndScale[0]) > CUTOFF * centerAndScale[1];
        }
        return flagged;
    }

    /**
     * The median of the remainders that measure the spread and their robust standard deviation.
     */
    private static double[] centerAndScale(double[] values, double[] expected) {
        double[] spread = spread(values, expected);
        double median = median(spread);
        double[] deviation = new double[spread.length];
        for (int t = 0; t < spread.length; t++) {
            deviation[t] = Math.abs(spread[t] - median);
        }
        // Rounding noise of an exact fit is not spread: the scale is at least a millionth of the
        // typical size of the values.
        return new double[]{median, Math.max(1.4826 * median(deviation), 1e-6 * typicalSize(values))};
    }

    /**
     * The remainders (value - expected) that measure the spread: those of the points that the
     * expected values do not meet exactly (the season is set on one point of each position, at
     * most half of them), all of them when most points are met (an exact fit).
     */
    public static double[] spread(double[] values, double[] expected) {
        double exact = 1e-9 * typicalSize(values);
        double[] remainders = new double[values.length];
        double[] spread = new double[values.length];
        int count = 0;
        for (int t = 0; t < values.length; t++) {
            remainders[t] = values[t] - expected[t];
            if (Math.abs(remainders[t]) > exact) {
                spread[count++] = remainders[t];
            }
        }
        return 2 * count < values.length ? remainders : Arrays.copyOf(spread, count);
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
