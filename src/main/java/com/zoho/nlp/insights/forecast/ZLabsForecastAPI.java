/*
 * Wraps the ZLabs ForecastHandler. The first call of any method runs one forecast on the given
 * series and keeps the resulting Forecast in the instance, and every later call reads from that
 * stored result. Trend and season arrays come from its fit details, and the season length comes
 * from its frequency. Because the stored result is reused, timestamps and values passed after the
 * first call have no effect, and forecastTime is never read.
 */
package com.zoho.nlp.insights.forecast;

import com.zlabs.ml.timeseries.forecast.Forecast;
import com.zlabs.ml.timeseries.forecast.ForecastHandler;
import com.zlabs.ml.timeseries.stl.STLForecastFitDetails;

import java.util.ArrayList;

public class ZLabsForecastAPI implements InsightForecastAPI {

	// Computed on the first call and reused by all later calls
	private Forecast forecast = null;
	private static final String TREND_KEY = "trend";
	private static final String SEASON_KEY = "season";

	@Override
	public double[] getTrendComponent(ArrayList<Long> timeStamps,ArrayList<Double> timeSeries, int forecastTime) throws Exception {

		if (forecast == null) {
			ForecastHandler forecastHandler = new ForecastHandler();

			// The third argument is always 0 here; the caller's forecastTime is not passed on.
			forecast = forecastHandler.forecast(timeStamps,timeSeries,0);
		}

		STLForecastFitDetails sTLForecastFitDetails = forecast.getSTLForecastFitDetails();
		// Returns null when the fit has no details or no trend, so callers must check for null.
		if (sTLForecastFitDetails != null && sTLForecastFitDetails.getTrend() != null) {
			return sTLForecastFitDetails.getTrend();
		}
		return null;
	}

	@Override
	public double[] getSeasonalityComponent(ArrayList<Long> timeStamps, ArrayList<Double> timeSeries,int forecastTime) throws Exception {
		
		if (forecast == null) {
			ForecastHandler forecastHandler = new ForecastHandler();

			forecast = forecastHandler.forecast(timeStamps,timeSeries,0);
		}
		
		STLForecastFitDetails sTLForecastFitDetails = forecast.getSTLForecastFitDetails();
		// The season is returned only when the forecast marks the series as seasonal, so a
		// non-seasonal series yields null even if a season array exists.
		if (forecast.isSeasonal() && sTLForecastFitDetails != null && sTLForecastFitDetails.getSeason() != null) {
			return sTLForecastFitDetails.getSeason();
		}
		return null;
	}

	@Override
	public Integer getSeasonality(ArrayList<Long> timeStmaps, ArrayList<Double> timeSeries,int forecastTime) throws Exception {

		if (forecast == null) {
			ForecastHandler forecastHandler = new ForecastHandler();
			
			forecast = forecastHandler.forecast(timeStmaps,timeSeries,0);
		}
		return forecast.getFrequency();
	}

	@Override
	public double[] getForecastComponent(ArrayList<Long> timeStamps, ArrayList<Double> timeSeries, int forecastTime) throws Exception {
		// Only builds the stored forecast, which later trend, season or frequency calls reuse.
		if (forecast == null) {
			ForecastHandler forecastHandler = new ForecastHandler();
			
			forecast = forecastHandler.forecast(timeStamps,timeSeries,0);
		}
		return null;
	}

}
