/*
 * Carries the time-series implementation for seasonality, fixed at construction; the no-argument
 * constructor picks DEFAULT.
 */
package com.zoho.nlp.computationengine.configuration;

/**
 * Configuration class for Seasonality in the computation engine.
 */
public class SeasonalityConfiguration {
    
    private final TimeSeriesAPIImplementation apiImplementation;
    
    public SeasonalityConfiguration(){
	this.apiImplementation = TimeSeriesAPIImplementation.DEFAULT;
    }
    
    /**
     * The argument is stored as given, including null.
     */
    public SeasonalityConfiguration(TimeSeriesAPIImplementation apiImplementation){
	this.apiImplementation = apiImplementation;
    }
    
    public TimeSeriesAPIImplementation getApiImplementation() {
	return apiImplementation;
    }
}
