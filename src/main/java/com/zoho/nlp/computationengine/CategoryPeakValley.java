/*
 * Holds peak and valley results across categories: the categories at the minimum and maximum,
 * those values as strings, measure values listed as unaccounted, data points and a per-category
 * PeakValley map. Only the PeakValley map is fixed at construction; everything else is set
 * afterwards and stays null until then. getMinCategory and getMaxCategory reduce the category
 * lists to their first entry.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CategoryPeakValley extends ComputationResult {

    /**
     * A list, so more than one category can be recorded for the minimum; list order decides which
     * one getMinCategory returns.
     */
    private List<String> minCategories;
    /**
     * The minimum is kept as a String, as is maxValue; no numeric form is stored.
     */
    private String minValue;
    private List<String> maxCategories;
    private String maxValue;
    private List<String> unAccountedMeasureValues;
    /**
     * Final and assigned only in the constructor; the caller's map instance is kept and returned
     * as is by its getter.
     */
    private final Map<String, PeakValley> categoryPeakValleyMap;
    private List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints;

    public CategoryPeakValley(Meta meta, OngoingDateDetails ongoingDateDetails, Map<String, PeakValley> categoryPeakValleyMap) {
        super(meta, ongoingDateDetails);
        this.categoryPeakValleyMap = categoryPeakValleyMap;
    }

    public List<Pair<ComputationColumn[], List<List<Object[]>>>> getDataPoints() {
        return dataPoints;
    }

    public void setDataPoints(List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints) {
        this.dataPoints = dataPoints;
    }

    public List<String> getMinCategories() {
        return minCategories;
    }

    public void setMinCategories(List<String> minCategories) {
        this.minCategories = minCategories;
    }

    /**
     * The first category holding the minimum, or null when none is set.
     */
    public String getMinCategory() {
        // An empty list gives null just like an unset one, so the two cases look the same to
        // callers.
        return minCategories == null || minCategories.isEmpty() ? null : minCategories.get(0);
    }

    /**
     * The first category holding the maximum, or null when none is set.
     */
    public String getMaxCategory() {
        // Same rule as getMinCategory: a null or empty list gives null, otherwise element 0.
        return maxCategories == null || maxCategories.isEmpty() ? null : maxCategories.get(0);
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public List<String> getMaxCategories() {
        return maxCategories;
    }

    public void setMaxCategories(List<String> maxCategories) {
        this.maxCategories = maxCategories;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public Map<String, PeakValley> getCategoryPeakValleyMap() {
        return categoryPeakValleyMap;
    }

    public List<String> getUnAccountedMeasureValues() {
        return unAccountedMeasureValues;
    }

    public void setUnAccountedMeasureValues(List<String> unAccountedMeasureValues) {
        this.unAccountedMeasureValues = unAccountedMeasureValues;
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
