/*
 * Pairs a trend and a forecast configuration for time-series work. Two instances are equal when
 * both have non-null trend and forecast parts with the same trend scope, forecast period and
 * implementation, or when all four parts are null. hashCode uses only the trend scope, so equal
 * instances always hash alike.
 */
package com.zoho.nlp.computationengine.configuration;

import java.util.Objects;

/**
 * Configuration bean for Time series operations in the computation operation.
 * TimeSeries operation includes trend and forecasting configuration.
 */
public class TimeSeriesConfiguration {
    
    private final TrendConfiguration trendConfiguration;
    private final ForecastConfiguration forecastConfiguration;

    public TimeSeriesConfiguration(TrendConfiguration trendConfiguration, ForecastConfiguration forecastConfiguration) {
        this.trendConfiguration = trendConfiguration;
        this.forecastConfiguration = forecastConfiguration;
    }

    public TrendConfiguration getTrendConfiguration() {
        return trendConfiguration;
    }

    public ForecastConfiguration getForecastConfiguration() {
        return forecastConfiguration;
    }

    @Override
    public int hashCode() {
        int hash = 8;      
        // A null trend configuration and a null trend scope both contribute 0, giving 31 * 8 =
        // 248.
        hash = 31 * hash + (this.getTrendConfiguration() == null ? 0 : Objects.hashCode(this.getTrendConfiguration().getTrendScope()));        
        return hash;
    }


    @Override
    public boolean equals(Object targetConfObject) {
        if(this == targetConfObject) {
            return true;
        }
        if(targetConfObject instanceof TimeSeriesConfiguration) {
            TimeSeriesConfiguration targetConf = (TimeSeriesConfiguration) targetConfObject;
            // The trend scopes are compared with ==, while forecast periods go through
            // Objects.equals, so two separate equal Integer objects still match.
            if(targetConf.getTrendConfiguration() != null && this.getTrendConfiguration() != null 
                && targetConf.getTrendConfiguration().getTrendScope() == this.getTrendConfiguration().getTrendScope() 
                && targetConf.getForecastConfiguration() != null && this.getForecastConfiguration() != null
                && Objects.equals(targetConf.getForecastConfiguration().getForecastPeriod(), this.getForecastConfiguration().getForecastPeriod())
                && targetConf.getForecastConfiguration().getApiImplementation() == this.getForecastConfiguration().getApiImplementation()) {
                return true;
            }
            else if(targetConf.getTrendConfiguration() == null && this.getTrendConfiguration() == null 
                && targetConf.getForecastConfiguration() == null && this.getForecastConfiguration() == null) {
                return true;
            }
        }
        return false;
    }
}
