/*
 * Holds a time series result as a Trend and a ForecastResult, both null until their setters are
 * called; nothing here computes them.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.insights.timeseries.ForecastResult;

import org.json.JSONObject;

public class TimeSeries extends ComputationResult {
    private Trend trend = null;
    private ForecastResult forecastResult = null;

    public TimeSeries(Meta meta, OngoingDateDetails ongoingDateDetails) {
        super(meta, ongoingDateDetails);
    }

    public Trend getTrend() {
        return trend;
    }

    public ForecastResult getForecastResult() {
        return forecastResult;
    }

    public void setTrend(Trend trend) {
        this.trend = trend;
    }

    public void setForecastResult(ForecastResult forecastResult) {
        this.forecastResult = forecastResult;
    }

    /**
     * Both JSON methods return null, so this type adds no JSON output of its own and callers must
     * read the trend and forecast through the getters.
     */
    @Override
    public JSONObject toJSON(Integer limit) {
        return null;
    }

    @Override
    public JSONObject toJSON(Integer limit, Sort sort) {
        return null;
    }
}
