/*
 * Abstract base for forecasting backends, which InsightTimeSeriesAPIFactory constructs from
 * pointsToForecast and a service context kept for subclasses. The analysis methods take a date
 * list, a measure list and an InsightForecastMeta, and may throw any exception to the caller.
 */
package com.zoho.nlp.insights.timeseries;

import com.zlabs.ml.timeseries.trendline.TrendHandler;

import java.util.ArrayList;

public abstract class InsightForecastAPI 
{
    protected int pointsToForecast;
    
    protected Object serviceContext;

    
    /**
     * A subclass loaded by the factory must expose a public constructor with exactly this (int,
     * Object) signature.
     */
    public InsightForecastAPI(int pointsToForecast, Object serviceContext) 
    {
        this.pointsToForecast = pointsToForecast;
        this.serviceContext = serviceContext;
    }
    
    public abstract double[] getTrendComponent(ArrayList<Long> dateCol, ArrayList<Double> measureCol, InsightForecastMeta ipMeta) throws Exception;
    public abstract double[] getSeasonalityComponent(ArrayList<Long> dateCol, ArrayList<Double> measureCol, InsightForecastMeta ipMeta) throws Exception;
    public abstract Integer getSeasonality(ArrayList<Long> dateCol, ArrayList<Double> measureCol, InsightForecastMeta ipMeta) throws Exception;
    public abstract ForecastResult getForecastComponent(ArrayList<Long> dateCol, ArrayList<Double> measureCol, InsightForecastMeta ipMeta)  throws Exception;
    /**
     * Direction and strength of the trend of the values, in time order.
     */
    public abstract TrendHandler getTrendDirectionAndStrength(double[] values) throws Exception;
    public abstract int getMinInputDates();
    public abstract int getNoPointsIgnored();
}
