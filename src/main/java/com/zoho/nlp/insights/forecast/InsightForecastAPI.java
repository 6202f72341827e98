/*
 * Declares a forecasting contract: each method takes parallel lists of timestamps and values plus
 * an int forecastTime, and returns one part of the result: trend values, seasonal values, season
 * length or forecast values.
 */
package com.zoho.nlp.insights.forecast;

import java.util.ArrayList;

public interface InsightForecastAPI {
	public double[] getTrendComponent (ArrayList<Long> timeStamps ,ArrayList<Double> timeSeries , int forecastTime)throws Exception;
	public double[] getSeasonalityComponent (ArrayList<Long> timeStamps ,ArrayList<Double> timeSeries , int forecastTime)throws Exception;
	public Integer getSeasonality (ArrayList<Long> timeStamps ,ArrayList<Double> timeSeries , int forecastTime)throws Exception;
	public double[] getForecastComponent (ArrayList<Long> timeStamps ,ArrayList<Double> timeSeries , int forecastTime)throws Exception;

}
