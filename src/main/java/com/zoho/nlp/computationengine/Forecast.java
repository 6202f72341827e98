/*
 * Holds forecast points and serializes them. toJSON walks the ForecastData array in order and
 * turns each entry into a JSON object whose date goes through getFormattedDate, which converts
 * millisecond dates using the date function found in the meta. The isDateInMS flag fixed at
 * construction decides whether that conversion is tried. dataPoints is kept for callers and is not
 * part of the JSON.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.Finder.ComputationUtil;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.insights.timeseries.ForecastData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Forecast extends ComputationResult {

    private final ForecastData[] forecastedData;
    /**
     * Boxed, but getFormattedDate takes a primitive boolean, so toJSON needs this to be non-null
     * when it unboxes it.
     */
    private final Boolean isDateInMS;
    /*
      Variable dataPoints holds all the column values which used to find this forecast
     */
    private List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints;

    public Forecast(Meta meta, OngoingDateDetails ongoingDateDetails, ForecastData[] forecastedData, Boolean isDateInMS) {
        super(meta, ongoingDateDetails);
        this.forecastedData = forecastedData;
        this.isDateInMS = isDateInMS;
    }

    public ForecastData[] getForecastedData() {
        return forecastedData;
    }


    public List<Pair<ComputationColumn[], List<List<Object[]>>>> getDataPoints() {
        return dataPoints;
    }

    public void setDataPoints(List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints) {
        this.dataPoints = dataPoints;
    }

    public Boolean isDateInMS() {
        return isDateInMS;
    }
    @Override
    public JSONObject toJSON(Integer limit) {
        return toJSON(limit, null);
    }
    /**
     * Ignores limit and sort and emits every forecast entry. The predicted value and both change
     * percentages are passed through ComputationUtil.formatToPrecision with precision 2.
     */
    @Override
    public JSONObject toJSON(Integer limit, Sort sort) {
        JSONArray forecastedDates = new JSONArray();
        for (ForecastData forecastData : forecastedData) {
            JSONObject forecastDataJSON = new JSONObject();
            forecastDataJSON.put("date", getFormattedDate(forecastData.getDate(), isDateInMS));
            forecastDataJSON.put("predicted_value", ComputationUtil.formatToPrecision(forecastData.getPredictedValue(), 2));
            forecastDataJSON.put("absolute_change_in_pct", ComputationUtil.formatToPrecision(forecastData.getAbsouluteChangePct(), 2));
            forecastDataJSON.put("relative_change_in_pct", ComputationUtil.formatToPrecision(forecastData.getRelativeChangePct(), 2));
            forecastedDates.put(forecastDataJSON);
        }
        JSONObject forecastJSON = new JSONObject();
        forecastJSON.put("forecasted_dates", forecastedDates);
        return forecastJSON;
    }

    /**
     * Formats a millisecond date using the meta's date function; otherwise returns the date unchanged.
     */
    private String getFormattedDate(String date, boolean isDateInMS) {
        // Conversion happens only when the date is in milliseconds and the meta yields a date
        // function. In every other case the stored string is returned as it is.
        if (isDateInMS) {
            Function dateFunction = ComputationUtil.getDateFunction(this.getMeta());
            if (dateFunction != null) {
                return ComputationUtil.getFormattedDateFromMillisecond(date, dateFunction);
            }
        }
        return date;
    }
}
