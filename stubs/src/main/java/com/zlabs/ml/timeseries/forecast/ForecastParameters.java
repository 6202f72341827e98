// Stands in for the outside library com.zlabs.ml, which no registry serves.
package com.zlabs.ml.timeseries.forecast;

/**
 * Settings of a forecast: the models to use and the number of points to forecast.
 */
public class ForecastParameters {

    /**
     * STL_MODELS: a seasonal-trend split, extended forward.
     */
    public enum ForecastModel {
        STL_MODELS
    }

    private ForecastModel[] forecastModels = {ForecastModel.STL_MODELS};
    private int forecast;

    public void setForecastModels(ForecastModel[] forecastModels) {
        this.forecastModels = forecastModels;
    }

    public void setForecast(int forecast) {
        this.forecast = forecast;
    }

    public int getForecast() {
        return forecast;
    }
}
