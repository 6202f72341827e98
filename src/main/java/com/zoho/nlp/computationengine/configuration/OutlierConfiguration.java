/*
 * Mutable bean for outlier detection: the period, time-series implementation and deviation
 * percentage all start null and are set only through setters, so callers must set each one before
 * it is read.
 */
package com.zoho.nlp.computationengine.configuration;

/**
 * Configuration class of the outlier detection.
 */
public class OutlierConfiguration {

    private Period period;
    private TimeSeriesAPIImplementation apiImplementation;
    private Double deviationPercentage;

    /**
     * NONE is an explicit choice, distinct from the null a fresh object holds.
     */
    public static enum Period {
	ABS_MONTH, YEAR, HOUR, ABS_QUARTER, ABS_WEEK, DAILY, NONE
    }

    public TimeSeriesAPIImplementation getApiImplementation() {
	return apiImplementation;
    }

    public void setApiImplementation(TimeSeriesAPIImplementation apiImplementation) {
	this.apiImplementation = apiImplementation;
    }

    public Period getPeriod() {
	return period;
    }

    public void setPeriod(Period period) {
	this.period = period;
    }

    public Double getDeviationPercentage() {
	return deviationPercentage;
    }

    public void setDeviationPercentage(Double deviationPercentage) {
	this.deviationPercentage = deviationPercentage;
    }

}
