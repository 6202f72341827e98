package com.zoho.nlp.computationengine.configuration;

/**
 * Configuration of forecasting operation for the computation engine.
 * 
 */
public class ForecastConfiguration {
    
    private final Integer forecastPeriod;
    private final TimeSeriesAPIImplementation apiImplementation;
    
    /**
     * Constructor with default period and default api implementation.
     */
    public ForecastConfiguration(){
	// With no period given, the forecast covers 3 intervals.
	this.forecastPeriod = 3;
	this.apiImplementation = TimeSeriesAPIImplementation.DEFAULT;
    }
    
    public ForecastConfiguration(TimeSeriesAPIImplementation apiImplementation) {
	this.forecastPeriod = 3;
	this.apiImplementation = apiImplementation;
    }
    
    /**
     * @param forecastPeriod number of time intervals ( if time interval is month and if forecast period is 3 then we are forecasting the measures of next 3 months)
     */
    public ForecastConfiguration(Integer forecastPeriod){
	// The period is stored as given. Null is accepted here, and TimeSeriesConfiguration compares
	// it null-safely.
	this.forecastPeriod = forecastPeriod;
	// Constructors without an implementation argument use DEFAULT.
	this.apiImplementation = TimeSeriesAPIImplementation.DEFAULT;
    }
    
    /**
     * @param forecastPeriod number of time intervals ( if time interval is month and if forecast period is 3 then we are forecasting the measures of next 3 months)
     */
    public ForecastConfiguration(Integer forecastPeriod, TimeSeriesAPIImplementation apiImplementation){
	this.forecastPeriod = forecastPeriod;
	this.apiImplementation = apiImplementation;
    }
    
    public Integer getForecastPeriod() {
	return forecastPeriod;
    }
    
    public TimeSeriesAPIImplementation getApiImplementation() {
	return apiImplementation;
    }
    
}
