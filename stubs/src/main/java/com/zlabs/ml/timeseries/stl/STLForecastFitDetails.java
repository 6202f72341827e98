// Stands in for the outside library com.zlabs.ml, which no registry serves.
package com.zlabs.ml.timeseries.stl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.QRDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.linear.SingularMatrixException;

/**
 * A seasonal-trend split of a series: value = trend + season + remainder. The trend is a straight
 * line and the season a sum of sine and cosine terms of the period, fitted together by least
 * squares with robustness weights (bisquare), so a single spike stays in the remainder instead of
 * bending the trend or the season. Up to 6 harmonics, as far as the points allow: the full profile
 * of a season of up to 13 points (months of a year: one peak month beside one low month; days of
 * a week; quarters), a smooth one of a longer season (weeks of a year, the periods searched).
 */
public class STLForecastFitDetails {

    private static final int ROBUST_ITERATIONS = 4;

    private final int period;
    private final List<int[]> terms;
    private final double[] coefficients;
    private final double[] trend;
    private final double[] season;
    private final double[] remainder;
    private final double[] weights;

    private STLForecastFitDetails(int period, List<int[]> terms, double[] coefficients, double[] values, double[] weights) {
        this.period = period;
        this.terms = terms;
        this.coefficients = coefficients;
        this.weights = weights;
        int n = values.length;
        trend = new double[n];
        season = new double[n];
        remainder = new double[n];
        for (int t = 0; t < n; t++) {
            trend[t] = trendAt(t);
            season[t] = seasonAt(t);
            remainder[t] = values[t] - trend[t] - season[t];
        }
    }

    /**
     * Fits the series; a period below 2 fits the trend alone.
     */
    public static STLForecastFitDetails fit(double[] values, int period) {
        return fit(values, period, 6);
    }

    /**
     * Fits the series with at most maxHarmonics sine/cosine pairs (0: the trend alone).
     */
    public static STLForecastFitDetails fit(double[] values, int period, int maxHarmonics) {
        int n = values.length;
        int harmonics = period >= 2 ? Math.min(maxHarmonics, period / 2) : 0;
        // Keeps at least two points per coefficient (harmonic period / 2 has no sine).
        while (harmonics > 0 && n < 2 * (2 + 2 * harmonics - (2 * harmonics == period ? 1 : 0))) {
            harmonics--;
        }
        int effectivePeriod = harmonics > 0 ? period : 0;
        // Columns: level, slope, then a cosine and a sine per harmonic (no sine where it is zero
        // at every point: harmonic k = period / 2).
        List<int[]> terms = new ArrayList<>();
        for (int k = 1; k <= harmonics; k++) {
            terms.add(new int[]{k, 1});
            if (2 * k != effectivePeriod) {
                terms.add(new int[]{k, 0});
            }
        }
        int cols = 2 + terms.size();
        double[][] design = new double[n][cols];
        for (int t = 0; t < n; t++) {
            design[t][0] = 1;
            design[t][1] = t;
            for (int c = 0; c < terms.size(); c++) {
                design[t][2 + c] = term(terms.get(c), t, effectivePeriod);
            }
        }
        double[] weights = new double[n];
        java.util.Arrays.fill(weights, 1.0);
        double[] coefficients = new double[cols];
        for (int iteration = 0; iteration <= ROBUST_ITERATIONS; iteration++) {
            try {
                coefficients = solve(design, values, weights);
            } catch (SingularMatrixException e) {
                // The rows left with weight no longer determine the fit: the last fit stays.
                if (iteration == 0) {
                    throw e;
                }
                break;
            }
            double[] residuals = new double[n];
            for (int t = 0; t < n; t++) {
                double fitted = 0;
                for (int c = 0; c < cols; c++) {
                    fitted += design[t][c] * coefficients[c];
                }
                residuals[t] = values[t] - fitted;
            }
            double scale = 6 * median(abs(residuals));
            if (scale < 1e-12) {
                break;
            }
            for (int t = 0; t < n; t++) {
                double u = residuals[t] / scale;
                weights[t] = Math.abs(u) < 1 ? (1 - u * u) * (1 - u * u) : 0;
            }
        }
        return new STLForecastFitDetails(effectivePeriod, terms, coefficients, values, weights);
    }

    private static double term(int[] harmonic, int t, int period) {
        double angle = 2 * Math.PI * harmonic[0] * t / period;
        return harmonic[1] == 1 ? Math.cos(angle) : Math.sin(angle);
    }

    private static double[] solve(double[][] design, double[] values, double[] weights) {
        int n = design.length;
        int cols = design[0].length;
        RealMatrix x = new Array2DRowRealMatrix(n, cols);
        RealVector y = new ArrayRealVector(n);
        for (int t = 0; t < n; t++) {
            double w = Math.sqrt(weights[t]);
            for (int c = 0; c < cols; c++) {
                x.setEntry(t, c, design[t][c] * w);
            }
            y.setEntry(t, values[t] * w);
        }
        return new QRDecomposition(x, 1e-10).getSolver().solve(y).toArray();
    }

    static double[] abs(double[] values) {
        double[] result = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = Math.abs(values[i]);
        }
        return result;
    }

    static double median(double[] values) {
        double[] sorted = values.clone();
        java.util.Arrays.sort(sorted);
        int n = sorted.length;
        if (n == 0) {
            return 0;
        }
        return n % 2 == 1 ? sorted[n / 2] : (sorted[n / 2 - 1] + sorted[n / 2]) / 2;
    }

    /**
     * Share of the season in season plus remainder, 0 to 1 (1 - var(remainder) / var(season +
     * remainder)), over the points the robust fit kept; each variance counts the points left over
     * after the coefficients fitted to it, so a season of many harmonics is not strong on noise.
     */
    public double getSeasonalStrength() {
        if (period < 2) {
            return 0;
        }
        double[] kept = new double[remainder.length];
        double[] keptWithSeason = new double[remainder.length];
        int count = 0;
        for (int t = 0; t < remainder.length; t++) {
            if (weights[t] > 0) {
                kept[count] = remainder[t];
                keptWithSeason[count] = remainder[t] + season[t];
                count++;
            }
        }
        int fitted = 2 + terms.size();
        double total = variance(keptWithSeason, count, 2);
        return total <= 0 || count <= fitted ? 0 : Math.max(0, 1 - variance(kept, count, fitted) / total);
    }

    private static double variance(double[] values, int count, int fitted) {
        if (count <= fitted) {
            return 0;
        }
        double mean = 0;
        for (int i = 0; i < count; i++) {
            mean += values[i];
        }
        mean /= count;
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += (values[i] - mean) * (values[i] - mean);
        }
        return sum / (count - fitted);
    }

    /**
     * The trend line at position t (0 is the first point; later positions extend it).
     */
    public double trendAt(int t) {
        return coefficients[0] + coefficients[1] * t;
    }

    /**
     * The season at position t; 0 when no period was fitted.
     */
    public double seasonAt(int t) {
        double value = 0;
        for (int c = 0; c < terms.size(); c++) {
            value += coefficients[2 + c] * term(terms.get(c), t, period);
        }
        return value;
    }

    public double[] getTrend() {
        return trend.clone();
    }

    public double[] getSeason() {
        return season.clone();
    }
}
