/*
 * Turns a per-category map of ForecastResult objects into JSON, with one entry per category, each
 * holding a "forecasted_dates" array. toJSON walks the map in its own iteration order. For every
 * ForecastData in a result it writes the date, the predicted value and the two change percentages,
 * each formatted to precision 2. Dates pass through getFormattedDate, which reads the inherited
 * meta to find a date function, so the meta given to the constructor also shapes the output.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.Finder.ComputationUtil;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.insights.timeseries.ForecastData;
import com.zoho.nlp.insights.timeseries.ForecastResult;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryForecast extends ComputationResult {

    private final Map<String, ForecastResult> categoryForecastMap;

    public CategoryForecast(Meta meta, OngoingDateDetails ongoingDateDetails, Map<String, ForecastResult> categoryForecastMap) {
        super(meta, ongoingDateDetails);
        this.categoryForecastMap = categoryForecastMap;
    }

    public Map<String, ForecastResult> getCategoryForecastMap() {
        return categoryForecastMap;
    }

    @Override
    public JSONObject toJSON(Integer limit) {
        // Passes no sort; the two-argument form never reads its sort, so both overloads give the
        // same output.
        return toJSON(limit, null);
    }

    @Override
    public JSONObject toJSON(Integer limit, Sort sort) {
        JSONObject categoryForecastJSON = new JSONObject();
        // safeCount is the 1-based number of the category about to be written: with limit 3 the
        // fourth entry sees 4 > 3 and stops the loop, a limit of 0 writes nothing, and a null
        // limit writes every category.
        int safeCount = 1;
        for (Map.Entry<String, ForecastResult> entry : categoryForecastMap.entrySet()) {
            if (limit != null && safeCount > limit) {
                break;
            }
            String category = entry.getKey();
            ForecastResult forecastResult = entry.getValue();
            JSONArray forecastedDates = new JSONArray();
            for (ForecastData forecastData : forecastResult.getResultSet()) {
                JSONObject forecastDataJSON = new JSONObject();
                // The millisecond flag is read from the ForecastResult, so one flag covers all of
                // its points.
                forecastDataJSON.put("date", getFormattedDate(forecastData.getDate(), forecastResult.isDateInMS()));
                forecastDataJSON.put("predicted_value", ComputationUtil.formatToPrecision(forecastData.getPredictedValue(), 2));
                forecastDataJSON.put("absolute_change_in_pct", ComputationUtil.formatToPrecision(forecastData.getAbsouluteChangePct(), 2));
                forecastDataJSON.put("relative_change_in_pct", ComputationUtil.formatToPrecision(forecastData.getRelativeChangePct(), 2));
                forecastedDates.put(forecastDataJSON);
            }
            JSONObject forecastJSON = new JSONObject();
            forecastJSON.put("forecasted_dates", forecastedDates);
            categoryForecastJSON.put(category, forecastJSON);
            safeCount += 1;
        }
        return categoryForecastJSON;
    }

    private String getFormattedDate(String date, boolean isDateInMS) {
        if (isDateInMS) {
            // The date function comes from the meta; when none is found, the millisecond string is
            // returned unchanged, as it is when the flag is false.
            Function dateFunction = ComputationUtil.getDateFunction(getMeta());
            if (dateFunction != null) {
                return ComputationUtil.getFormattedDateFromMillisecond(date, dateFunction);
            }
        }
        return date;
    }
}
