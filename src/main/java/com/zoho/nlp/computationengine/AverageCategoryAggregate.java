package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.Map;

import org.json.JSONObject;

/**
 * The average of a measure per category beside its average over all the data. The map is kept as
 * given.
 */
public class AverageCategoryAggregate extends ComputationResult {

    private final Map<String, Average> diagnosticAggregateMap;
    private final double overallAverage;

    public AverageCategoryAggregate(Meta meta, Map<String, Average> diagnosticAggregateMap, double overallAverage) {
        super(meta, null);
        this.diagnosticAggregateMap = diagnosticAggregateMap;
        this.overallAverage = overallAverage;
    }

    public Map<String, Average> getDiagnosticAggregateMap() {
        return diagnosticAggregateMap;
    }

    public double getOverallAverage() {
        return overallAverage;
    }

    @Override
    public JSONObject toJSON(Integer limit) {
        return toJSON(limit, null);
    }

    /**
     * The overall average and, for the first limit categories in map order, each category's
     * average. The sort is not applied.
     */
    @Override
    public JSONObject toJSON(Integer limit, Sort sort) {
        JSONObject json = new JSONObject();
        json.put("overallAverage", overallAverage);
        JSONObject categories = new JSONObject();
        int count = 0;
        for (Map.Entry<String, Average> entry : diagnosticAggregateMap.entrySet()) {
            if (limit != null && count++ >= limit) {
                break;
            }
            categories.put(String.valueOf(entry.getKey()), entry.getValue().getAverage());
        }
        json.put("categoryAverage", categories);
        return json;
    }
}
