/*
 * Holds a Seasonality result per category and writes them as one JSON object keyed by category,
 * letting each Seasonality serialize itself.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.Map;

import org.json.JSONObject;

public class CategorySeasonality extends ComputationResult {

    private final Map<String, Seasonality> categorySeasonalityMap;

    public CategorySeasonality(Meta meta, OngoingDateDetails ongoingDateDetails, Map<String, Seasonality> categorySeasonalityMap) {
        super(meta, ongoingDateDetails);
        this.categorySeasonalityMap = categorySeasonalityMap;
    }

    public Map<String, Seasonality> getCategorySeasonalityMap() {
        return categorySeasonalityMap;
    }

    @Override
    public JSONObject toJSON(Integer limit) {
        return toJSON(limit, null);
    }

    @Override
    public JSONObject toJSON(Integer limit, Sort sort) {
        JSONObject categorySeasonalityJSON = new JSONObject();
        // Counts from 1, so limit N writes the first N categories in map order; limit 0 writes
        // none and null writes all.
        int safeCount = 1;
        for (Map.Entry<String, Seasonality> entry : categorySeasonalityMap.entrySet()) {
            if (limit != null && safeCount > limit) {
                break;
            }
            String category = entry.getKey();
            Seasonality seasonality = entry.getValue();
            // The inner call gets a null limit, so limit caps only how many categories appear,
            // while sort is passed through.
            categorySeasonalityJSON.put(category, seasonality.toJSON(null, sort));
            safeCount += 1;
        }
        return categorySeasonalityJSON;
    }
}
