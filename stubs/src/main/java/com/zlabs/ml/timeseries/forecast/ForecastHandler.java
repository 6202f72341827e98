// Stands in for the outside library com.zlabs.ml, which no registry serves.
package com.zlabs.ml.timeseries.forecast;

import com.zlabs.ml.timeseries.stl.STLForecastFitDetails;
import com.zlabs.ml.wrapper.exception.MLException;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Forecasts a dated series: finds its season from the spacing of the dates (monthly data: 12,
 * quarterly: 4, weekly: 52, daily: 7), keeps it when it explains enough of the variation, fits
 * trend and season (STLForecastFitDetails) and extends both past the last date.
 */
public class ForecastHandler {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final double MIN_SEASONAL_STRENGTH = 0.5;

    /**
     * forecastParameters.getForecast() points are forecast; dates must be ascending epoch
     * milliseconds, one value each.
     */
    public Forecast forecast(List<Long> timeStamps, List<Double> values, ForecastParameters forecastParameters) throws MLException {
        return forecast(timeStamps, values, forecastParameters.getForecast());
    }

    public Forecast forecast(List<Long> timeStamps, List<Double> values, int pointsToForecast) throws MLException {
        if (timeStamps == null || values == null || timeStamps.size() != values.size()) {
            throw new MLException("Dates and values must be given in pairs");
        }
        int n = values.size();
        if (n < 3) {
            throw new MLException("At least 3 points are needed to forecast, got " + n);
        }
        double[] series = new double[n];
        for (int i = 0; i < n; i++) {
            series[i] = values.get(i);
        }
        long step = medianStep(timeStamps);
        int period = findSeasonalPeriod(series, candidatePeriod(step));
        STLForecastFitDetails fit = STLForecastFitDetails.fit(series, period);

        JSONObject forecast = new JSONObject();
        long last = timeStamps.get(n - 1);
        for (int h = 1; h <= pointsToForecast; h++) {
            int t = n - 1 + h;
            forecast.put(String.valueOf(nextTime(last, step, h)), fit.trendAt(t) + fit.seasonAt(t));
        }
        return new Forecast(fit, period >= 2, period >= 2 ? period : 1, forecast);
    }

    /**
     * The period kept for the series: candidate when the series holds two full seasons of it and
     * the season explains at least half of the non-trend variation; 0 (no season) otherwise. A
     * candidate below 2 is looked for: the period from 2 to n/2 whose season explains most.
     */
    public static int findSeasonalPeriod(double[] series, int candidate) {
        int n = series.length;
        if (candidate >= 2) {
            return n >= 2 * candidate && STLForecastFitDetails.fit(series, candidate).getSeasonalStrength() >= MIN_SEASONAL_STRENGTH ? candidate : 0;
        }
        int bestPeriod = 0;
        double best = MIN_SEASONAL_STRENGTH;
        for (int period = 2; period <= n / 2; period++) {
            double strength = STLForecastFitDetails.fit(series, period).getSeasonalStrength();
            if (strength >= best) {
                best = strength;
                bestPeriod = period;
            }
        }
        return bestPeriod;
    }

    private static long medianStep(List<Long> timeStamps) {
        long[] steps = new long[timeStamps.size() - 1];
        for (int i = 1; i < timeStamps.size(); i++) {
            steps[i - 1] = timeStamps.get(i) - timeStamps.get(i - 1);
        }
        Arrays.sort(steps);
        return steps[steps.length / 2];
    }

    private static int candidatePeriod(long step) {
        double days = (double) step / DAY_MS;
        if (days >= 0.9 && days <= 1.1) {
            return 7;
        } else if (days >= 6 && days <= 8) {
            return 52;
        } else if (days >= 27 && days <= 32) {
            return 12;
        } else if (days >= 88 && days <= 93) {
            return 4;
        }
        return 0;
    }

    /**
     * The time h steps after last; monthly, quarterly and yearly steps follow the calendar (UTC).
     */
    private static long nextTime(long last, long step, int h) {
        double days = (double) step / DAY_MS;
        ZonedDateTime lastTime = Instant.ofEpochMilli(last).atZone(ZoneOffset.UTC);
        if (days >= 27 && days <= 32) {
            return lastTime.plusMonths(h).toInstant().toEpochMilli();
        } else if (days >= 88 && days <= 93) {
            return lastTime.plusMonths(3L * h).toInstant().toEpochMilli();
        } else if (days >= 360 && days <= 370) {
            return lastTime.plusYears(h).toInstant().toEpochMilli();
        }
        return last + h * step;
    }
}
