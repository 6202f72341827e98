/*
 * Adapts an STL-based forecasting handler to the InsightForecastAPI contract. A single Forecast is
 * fitted lazily by whichever component getter runs first and is then cached on the instance. The
 * timestamps and series passed to that first call therefore decide the trend, seasonal, frequency
 * and forecast values that every later call returns, even when later calls pass different data, so
 * each instance serves one series.
 */
package com.zoho.nlp.insights.timeseries;

import com.zlabs.ml.timeseries.forecast.Forecast;
import com.zlabs.ml.timeseries.forecast.ForecastHandler;
import com.zlabs.ml.timeseries.forecast.ForecastParameters;
import com.zlabs.ml.timeseries.stl.STLForecastFitDetails;
import com.zlabs.ml.timeseries.trendline.TrendHandler;
import com.zlabs.ml.wrapper.exception.MLException;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class ZLabsForecastAPI extends InsightForecastAPI {

    /**
     * Null until the first getter call and never reset after that.
     */
    private  Forecast forecast = null;

    public ZLabsForecastAPI(int pointsToForecast, Object serviceContext) {
        super(pointsToForecast, serviceContext);
    }

    @Override
    public double[] getTrendComponent(ArrayList<Long> timeStamps, ArrayList<Double> timeSeries, InsightForecastMeta insightForecastMeta) throws Exception {
        if(forecast == null) {
            forecast = getForecast(timeStamps, timeSeries, pointsToForecast);
        }

        // Null is returned when the fit has no STL details or no trend array.
        STLForecastFitDetails sTLForecastFitDetails = forecast.getSTLForecastFitDetails();
        if (sTLForecastFitDetails != null && sTLForecastFitDetails.getTrend() != null) {
            return sTLForecastFitDetails.getTrend();
        }

        return null;
    }

    @Override
    public double[] getSeasonalityComponent(ArrayList<Long> timeStamps, ArrayList<Double> timeSeries, InsightForecastMeta insightForecastMeta) throws Exception {
        if(forecast == null) {
            forecast = getForecast(timeStamps, timeSeries, pointsToForecast);
        }

        STLForecastFitDetails sTLForecastFitDetails = forecast.getSTLForecastFitDetails();
        // Unlike the trend, the seasonal array is returned only when the fit is flagged seasonal,
        // so a non-seasonal fit gives null even if a season array exists.
        if (forecast.isSeasonal() && sTLForecastFitDetails != null && sTLForecastFitDetails.getSeason() != null) {
            return sTLForecastFitDetails.getSeason();
        }

        return null;
    }

    @Override
    public Integer getSeasonality(ArrayList<Long> timeStamps, ArrayList<Double> timeSeries, InsightForecastMeta insightForecastMeta) throws Exception {
        if(forecast == null) {
            forecast = getForecast(timeStamps, timeSeries, pointsToForecast);
        }

        // The fit's frequency is returned as the seasonality value.
        return forecast.getFrequency();
    }

    @Override
    public ForecastResult getForecastComponent(ArrayList<Long> timeStamps, ArrayList<Double> timeSeries, InsightForecastMeta insightForecastMeta) throws Exception {
        if(forecast == null) {
            forecast = getForecast(timeStamps, timeSeries, pointsToForecast);
        }
        JSONObject forecastJSON = forecast.getForecast();
        Set<String> forecastKeySet = forecastJSON.keySet();
        // The forecast JSON is keyed by timestamps in string form; parsing them to Long and
        // collecting them into a TreeSet puts the points in ascending numeric order, so keys "100"
        // and "20" come out as 20 then 100 instead of in string order.
        Set<Long> forecastSortedKeySet = forecastKeySet.stream().map(Long::parseLong).collect(Collectors.toCollection(TreeSet::new));
        ForecastResult forecastResult = new ForecastResult();
        for (Long date : forecastSortedKeySet) {
            // Each value is cast to Double, so the JSON must hold double values at these keys.
            Double predictedValue = (Double)forecastJSON.get(String.valueOf(date));
            ForecastData fd = new ForecastData(date, predictedValue);
            forecastResult.add(fd);
        }
        return forecastResult;
    }

    private Forecast getForecast(ArrayList<Long> timeStamps, ArrayList<Double> timeSeries, int pointsToForecast) throws MLException {
        ForecastParameters forecastParameters = new ForecastParameters();
        // Only the STL model family is requested, which is what gives the trend and seasonal
        // getters STL fit details to read.
        forecastParameters.setForecastModels(new ForecastParameters.ForecastModel[]{ForecastParameters.ForecastModel.STL_MODELS});

        forecastParameters.setForecast(pointsToForecast);

        ForecastHandler forecastHandler = new ForecastHandler();
        return forecastHandler.forecast(timeStamps, timeSeries, forecastParameters);
    }

    @Override
    public TrendHandler getTrendDirectionAndStrength(double[] values) {
        return new TrendHandler(values);
    }

    @Override
    public int getMinInputDates() {
        return 5;
    }

    @Override
    public int getNoPointsIgnored() {
        return 0;
    }
}
