// Stands in for the outside library com.zlabs.ml, which no registry serves.
package com.zlabs.ml.timeseries.forecast;

import com.zlabs.ml.timeseries.stl.STLForecastFitDetails;

import org.json.JSONObject;

/**
 * Result of ForecastHandler.forecast: the seasonal-trend fit of the history and the forecast
 * points, keyed by their time in epoch milliseconds (as strings).
 */
public class Forecast {

    private final STLForecastFitDetails stlForecastFitDetails;
    private final boolean seasonal;
    private final Integer frequency;
    private final JSONObject forecast;

    Forecast(STLForecastFitDetails stlForecastFitDetails, boolean seasonal, Integer frequency, JSONObject forecast) {
        this.stlForecastFitDetails = stlForecastFitDetails;
        this.seasonal = seasonal;
        this.frequency = frequency;
        this.forecast = forecast;
    }

    public STLForecastFitDetails getSTLForecastFitDetails() {
        return stlForecastFitDetails;
    }

    public boolean isSeasonal() {
        return seasonal;
    }

    /**
     * Points per season (12 for a yearly season in monthly data); 1 when the series has no
     * season.
     */
    public Integer getFrequency() {
        return frequency;
    }

    /**
     * Epoch milliseconds (as a string) to the forecast value (a Double).
     */
    public JSONObject getForecast() {
        return forecast;
    }
}
