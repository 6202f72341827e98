package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.dataholder.Pair;

import java.util.List;

import org.json.JSONObject;

/**
 * The highest and lowest value of a measure with where they occur (the category or date of the
 * first one, and all categories holding it), the average, the measure values that could not be
 * placed, and the data points they were found in (the columns, then the rows of each series).
 */
public class PeakValley extends ComputationResult {

    private final String maxValue;
    private final String maxCategory;
    private final String maxDate;
    private final List<String> maxCategories;
    private final String minValue;
    private final String minCategory;
    private final String minDate;
    private final List<String> minCategories;
    private final String avgValue;
    private final List<String> unAccountedMeasureValues;
    private final Pair<ComputationColumn[], List<List<Object[]>>> dataPoints;

    public PeakValley(Meta meta, OngoingDateDetails ongoingDateDetails, String maxValue, String maxCategory, String maxDate, List<String> maxCategories,
            String minValue, String minCategory, String minDate, List<String> minCategories, String avgValue, List<String> unAccountedMeasureValues,
            Pair<ComputationColumn[], List<List<Object[]>>> dataPoints) {
        super(meta, ongoingDateDetails);
        this.maxValue = maxValue;
        this.maxCategory = maxCategory;
        this.maxDate = maxDate;
        this.maxCategories = maxCategories;
        this.minValue = minValue;
        this.minCategory = minCategory;
        this.minDate = minDate;
        this.minCategories = minCategories;
        this.avgValue = avgValue;
        this.unAccountedMeasureValues = unAccountedMeasureValues;
        this.dataPoints = dataPoints;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public String getMaxCategory() {
        return maxCategory;
    }

    public String getMaxDate() {
        return maxDate;
    }

    public List<String> getMaxCategories() {
        return maxCategories;
    }

    public String getMinValue() {
        return minValue;
    }

    public String getMinCategory() {
        return minCategory;
    }

    public String getMinDate() {
        return minDate;
    }

    public List<String> getMinCategories() {
        return minCategories;
    }

    public String getAvgValue() {
        return avgValue;
    }

    public Pair<ComputationColumn[], List<List<Object[]>>> getDataPoints() {
        return dataPoints;
    }

    @Override
    public JSONObject toJSON(Integer limit) {
        return toJSON(limit, null);
    }

    /**
     * Peak and valley with their categories and dates; limit and sort do not apply to a single
     * peak and valley.
     */
    @Override
    public JSONObject toJSON(Integer limit, Sort sort) {
        JSONObject json = new JSONObject();
        json.put("maxValue", maxValue);
        json.put("maxCategory", maxCategory);
        json.put("maxDate", maxDate);
        json.put("minValue", minValue);
        json.put("minCategory", minCategory);
        json.put("minDate", minDate);
        json.put("avgValue", avgValue);
        return json;
    }
}
