/*
 * Holds Outliers results per category and turns them into JSON keyed by category, delegating each
 * value's serialization to Outliers.toJSON. A limited copy of the map can also be taken, keeping
 * the source map's key order.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class CategoryOutliers extends ComputationResult {

    private final Map<String, Outliers> categoryOutliersZlabsMap;

    public CategoryOutliers(Meta meta, OngoingDateDetails ongoingDateDetails, Map<String, Outliers> categoryOutliersZlabsMap) {
        super(meta, ongoingDateDetails);
        this.categoryOutliersZlabsMap = categoryOutliersZlabsMap;
    }

    public Map<String, Outliers> getCategoryOutliersZlabsMap() {
        return categoryOutliersZlabsMap;
    }

    public Map<String, Outliers> getCategoryOutliersZlabsMap(int limit) {
        Map<String, Outliers> outliersZlabsMap = new LinkedHashMap<>();
        // count rises only for non-null keys, so null keys are skipped without using up the limit:
        // with limit 2 and keys null, A, B, C the copy holds A and B. A limit of 0 or below never
        // equals count, so all non-null keys are copied.
        int count = 0;
        for (String key : categoryOutliersZlabsMap.keySet()) {
            if (key != null) {
                count++;
                outliersZlabsMap.put(key, categoryOutliersZlabsMap.get(key));
            }

            if (count == limit) {
                break;
            }
        }
        return outliersZlabsMap;
    }

    @Override
    public JSONObject toJSON(Integer limit) {
        // Unlike the other category results here, the default sort is DESCENDING.
        return toJSON(limit, Sort.DESCENDING);
    }

    @Override
    public JSONObject toJSON(Integer limit, Sort sort) {
        JSONObject categoryOutliers = new JSONObject();
        for (Map.Entry<String, Outliers> entry : categoryOutliersZlabsMap.entrySet()) {
            String key = entry.getKey();
            Outliers outliers = entry.getValue();
            // Every category is written whatever the limit; each Outliers is asked for JSON with a
            // fixed limit of 2 and the caller's sort.
            JSONObject outlierJson = outliers.toJSON(2, sort);
            categoryOutliers.put(key, outlierJson);
        }
        return categoryOutliers;
    }
}
