/*
 * Holds a ThresholdLine result per category in a map fixed at construction, with meta and ongoing
 * date details passed to ComputationResult.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.Map;

import org.json.JSONObject;

public class CategoryThresholdLine extends ComputationResult {
    /**
     * Final, set once by the constructor and returned by its getter as the same map instance.
     */
    private final Map<String, ThresholdLine> categoryThresholdLineMap;

    public CategoryThresholdLine(Meta meta, OngoingDateDetails ongoingDateDetails, Map<String, ThresholdLine> categoryThresholdLineMap) {
        super(meta, ongoingDateDetails);
        this.categoryThresholdLineMap = categoryThresholdLineMap;
    }

    public Map<String, ThresholdLine> getCategoryThresholdLineMap() {
        return categoryThresholdLineMap;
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
