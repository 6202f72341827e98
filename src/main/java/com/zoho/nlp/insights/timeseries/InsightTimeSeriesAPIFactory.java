/*
 * Chooses which forecasting and outlier-detection implementation the insight code uses. Each
 * factory method returns a built-in implementation for the DEFAULT choice. Otherwise it loads the
 * class named in an application property by reflection and calls its (pointsToForecast,
 * serviceContext) or (deviationPercentage, serviceContext) constructor. A missing property, or any
 * failure to load, construct or cast that class, falls back to the built-in implementation,
 * logging a warning on failure, so these methods never return null.
 */
package com.zoho.nlp.insights.timeseries;

import com.zoho.nlp.computationengine.Finder.ZLabsOutlierAPI;
import com.zoho.nlp.computationengine.configuration.OutlierConfiguration;
import com.zoho.nlp.computationengine.configuration.TimeSeriesAPIImplementation;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.util.NLPUtil;

import java.lang.reflect.Constructor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InsightTimeSeriesAPIFactory {

	
	private static final Logger LOGGER = Logger.getLogger(InsightTimeSeriesAPIFactory.class.getName());

	public static InsightForecastAPI getInsightForecastAPI(int pointsToForecast, TimeSeriesAPIImplementation apiImplementation, Object serviceContext) {
		
		// DEFAULT skips the property lookup entirely; any other value, including SERVICE, tries
		// the configured class first.
		if(apiImplementation.equals(TimeSeriesAPIImplementation.DEFAULT)) {
			return new ZLabsForecastAPI(pointsToForecast, serviceContext);
		}
		
		String forecastAPIClass = NLPUtil.getPropertyValue("APPPROPERTY_RAZ_INSIGHTS_FORECAST_API");
		if(forecastAPIClass != null) {
			
			try {
				Class apiClass = Class.forName(forecastAPIClass);
				// The configured class needs a public constructor taking the primitive int and an
				// Object; one taking Integer would not match, and the factory would fall back to
				// the built-in forecaster.
				Constructor constructor = apiClass.getConstructor(int.class, Object.class);
				return (InsightForecastAPI)constructor.newInstance(pointsToForecast, serviceContext);
				
			}catch(Exception e){
				NLPException nlpException = new NLPException(InsightExceptions.INSIGHT_FORECAST_API_NOT_FOUND, e);
				LOGGER.log(Level.WARNING, "default implementation will be used", nlpException);
				return new ZLabsForecastAPI(pointsToForecast, serviceContext);
			}
			
		}else {
			return new ZLabsForecastAPI(pointsToForecast, serviceContext);
		}
	}

	/**
	 * The form of the older insight finders: the implementation named by the property, else the
	 * built-in forecaster.
	 */
	public static InsightForecastAPI getInsightForecastAPI(int pointsToForecast, Object serviceContext) {
		return getInsightForecastAPI(pointsToForecast, TimeSeriesAPIImplementation.SERVICE, serviceContext);
	}

	/**
	 * The form of the older insight finders: the implementation named by the property, else the
	 * built-in outlier API.
	 */
	public static InsightOutlierAPI getInsightOutlierAPI(Double deviationPercentage, Object serviceContext) {
		OutlierConfiguration outlierConfiguration = new OutlierConfiguration();
		outlierConfiguration.setApiImplementation(TimeSeriesAPIImplementation.SERVICE);
		return getInsightOutlierAPI(deviationPercentage, serviceContext, outlierConfiguration);
	}

	public static InsightOutlierAPI getInsightOutlierAPI(Double deviationPercentage, Object serviceContext, OutlierConfiguration outlierConfiguration) {
		
		// && binds tighter than ||, so the built-in outlier API is used when diagnostics and
		// Python diagnostics are both enabled (the latter defaulting to true), or when the
		// configuration asks for DEFAULT.
		if (NLPUtil.getUserPropertyBooleanValue("USER_PROPERTY_DIAGNOSTIC_ENABLED", false) && NLPUtil.getUserPropertyBooleanValue("USER_PROPERTY_IS_DIAGNOSTIC_PYTHON_ENABLED", true) || 
			outlierConfiguration.getApiImplementation() == TimeSeriesAPIImplementation.DEFAULT) {
			return new ZLabsOutlierAPI(deviationPercentage, serviceContext);
		}
		
		String outlierAPIClass = NLPUtil.getPropertyValue("APPPROPERTY_RAZ_INSIGHTS_OUTLIER_API");
		if (outlierAPIClass != null) {
			try {
				Class apiClass = Class.forName(outlierAPIClass);
				// Here the public constructor must take a boxed Double, not a primitive double,
				// plus an Object.
				Constructor constructor = apiClass.getConstructor(Double.class, Object.class);
				return (InsightOutlierAPI) constructor.newInstance(deviationPercentage, serviceContext);

			} catch (Exception e) {
				NLPException nlpException = new NLPException(InsightExceptions.INSIGHT_FORECAST_API_NOT_FOUND, e);
				LOGGER.log(Level.WARNING, "default implementation will be used", nlpException);
				return new ZLabsOutlierAPI(deviationPercentage, serviceContext);
			}
		} else {
			return new ZLabsOutlierAPI(deviationPercentage, serviceContext);
		}
	}
}
