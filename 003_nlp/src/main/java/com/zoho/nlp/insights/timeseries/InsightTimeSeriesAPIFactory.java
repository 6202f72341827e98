/*
 * Builds the forecast and outlier backends, and lets an application property name a replacement
 * class to load by reflection. Each call reads the property and returns a new instance. When the
 * property is unset or loading fails, the built-in ZLabs implementation is constructed with the
 * same arguments instead. Failures are logged as warnings rather than thrown.
 */
package com.zoho.nlp.insights.timeseries;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.util.NLPUtil;

import java.lang.reflect.Constructor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InsightTimeSeriesAPIFactory {
    
    private static final Logger LOGGER = Logger.getLogger(InsightTimeSeriesAPIFactory.class.getName());

    public static InsightForecastAPI getInsightForecastAPI(int pointsToForecast,Object serviceContext){
        
        String forecastAPIClass = NLPUtil.getPropertyValue("APPPROPERTY_RAZ_INSIGHTS_FORECAST_API");
        
        if(forecastAPIClass!=null){
            
           try{
                Class apiClass = Class.forName(forecastAPIClass);
                // The named class must have a public constructor taking a primitive int and an
                // Object, and it must be an InsightForecastAPI. Any failure here, including the
                // cast below, falls to the catch and its fallback.
                Constructor constructor = apiClass.getConstructor(int.class, Object.class);
                return (InsightForecastAPI)constructor.newInstance(pointsToForecast,serviceContext);
               
           }
           catch(Exception e){
               NLPException nlpException=new NLPException(InsightExceptions.INSIGHT_FORECAST_API_NOT_FOUND, e);
                LOGGER.log(Level.WARNING, "default implementation will be used",  nlpException);
                return new ZLabsForecastAPI(pointsToForecast,serviceContext);
           }
        }
        else
            return new ZLabsForecastAPI(pointsToForecast,serviceContext);
    }
    
        public static InsightOutlierAPI getInsightOutlierAPI(Double deviationPercentage,Object serviceContext){
        
        String outlierAPIClass = NLPUtil.getPropertyValue("APPPROPERTY_RAZ_INSIGHTS_OUTLIER_API");
        
        if(outlierAPIClass!=null){
            
           try{
                Class apiClass = Class.forName(outlierAPIClass);
                // getConstructor matches exactly, so a replacement class must declare its
                // constructor with a boxed Double and an Object. A constructor taking primitive
                // double would not be found and the default is used.
                Constructor constructor = apiClass.getConstructor(Double.class, Object.class);
                return (InsightOutlierAPI)constructor.newInstance(deviationPercentage,serviceContext);
               
           }
           catch(Exception e){
               NLPException nlpException=new NLPException(InsightExceptions.INSIGHT_FORECAST_API_NOT_FOUND, e);
                LOGGER.log(Level.WARNING, "default implementation will be used",  nlpException);
                return new ZlabsOutlerAPI(deviationPercentage,serviceContext);
           }
        }
        else
            return new ZlabsOutlerAPI(deviationPercentage,serviceContext);
    }
}
