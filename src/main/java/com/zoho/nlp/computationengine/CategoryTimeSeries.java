/*
 * Groups a CategoryTrend and a CategoryForecast under one ComputationResult; both start null and
 * are filled through their setters, so readers must expect either to be absent.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import org.json.JSONObject;

public class CategoryTimeSeries extends ComputationResult {

    /**
     * Null until setCategoryTrend is called; the forecast field works the same way through its own
     * setter.
     */
    private CategoryTrend categoryTrend = null;
    private CategoryForecast categoryForecast = null;

    public CategoryTimeSeries(Meta meta, OngoingDateDetails ongoingDateDetails) {
        super(meta, ongoingDateDetails);
    }

    public CategoryTrend getCategoryTrend() {
        return categoryTrend;
    }

    public CategoryForecast getCategoryForecast() {
        return categoryForecast;
    }

    public void setCategoryTrend(CategoryTrend categoryTrend) {
        this.categoryTrend = categoryTrend;
    }

    public void setCategoryForecast(CategoryForecast categoryForecast) {
        this.categoryForecast = categoryForecast;
    }

    @Override
    public JSONObject toJSON(Integer limit) {
        return null;
    }

    @Override
    public JSONObject toJSON(Integer limit, Sort sort) {
        return null;
    }
}
