/*
 * Groups correlations by measure and serializes them ranked by coefficient. toJSON first builds a
 * reordered copy of the map through one of two sort helpers. It then writes, for each measure, its
 * table, column and function, followed by at most limit of its correlations, each rendered by
 * Correlation.toJSON. The stored map and its lists are never reordered in place.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeasureCorrelation extends ComputationResult {

    private final Map<ComputationMeasure, List<Correlation>> measureCorrelationMap;

    public MeasureCorrelation(Meta meta, OngoingDateDetails ongoingDateDetails, Map<ComputationMeasure, List<Correlation>> measureCorrelationMap) {
        super(meta, ongoingDateDetails);
        this.measureCorrelationMap = measureCorrelationMap;
    }

    public Map<ComputationMeasure, List<Correlation>> getMeasureCorrelationMap() {
        return measureCorrelationMap;
    }

    /**
     * Returns the list stored under the measure, or null when the map holds no entry for it.
     */
    public List<Correlation> getCorrelationList(ComputationMeasure measure) {
        return measureCorrelationMap.get(measure);
    }
    /**
     * Defaults to descending order, so the highest coefficients come first.
     */
    @Override
    public JSONObject toJSON(Integer limit) {
        return toJSON(limit, Sort.DESCENDING);
    }

    @Override
    public JSONObject toJSON(Integer limit, Sort sort) {
        Map<ComputationMeasure, List<Correlation>> sortedMeasureCorrelationMap;
        // Only ASCENDING selects ascending order; DESCENDING, null and any other Sort value fall
        // through to descending.
        if (sort == Sort.ASCENDING) {
            sortedMeasureCorrelationMap = sortByCoefficientAscending(measureCorrelationMap);
        } else {
            sortedMeasureCorrelationMap = sortByCoefficientDescending(measureCorrelationMap);
        }
        JSONObject measureCorrelationJSON = new JSONObject();
        JSONArray measureWiseCorrelationArray = new JSONArray();
        for (Map.Entry<ComputationMeasure, List<Correlation>> entry : sortedMeasureCorrelationMap.entrySet()) {
            ComputationMeasure measure = entry.getKey();
            List<Correlation> correlationList = entry.getValue();
            JSONObject measureJSON = new JSONObject();
            measureJSON.put("table_name", measure.getTableName());
            measureJSON.put("column_name", measure.getColumnName());
            // The measure's function must be non-null here, since toString is called on it.
            measureJSON.put("function", measure.getFunction().toString());
            JSONArray correlationJSON = new JSONArray();
            // The count starts at 0 for each measure, so limit caps each list separately. With
            // limit 2 and lists of 5 and 1 entries, the arrays hold 2 and 1. A limit of 0 gives
            // empty arrays, and null keeps every entry.
            int safeCount = 0;
            for (Correlation correlation : correlationList) {
                if (limit != null && safeCount >= limit) {
                    break;
                }
                // Correlation.toJSON ignores limit and sort, so nulls are passed for both.
                JSONObject correlationValJSON = correlation.toJSON(null, null);
                correlationJSON.put(correlationValJSON);
                safeCount++;
            }
            JSONObject entryJSON = new JSONObject();
            entryJSON.put("measure", measureJSON);
            entryJSON.put("category_correlation", correlationJSON);
            measureWiseCorrelationArray.put(entryJSON);
        }
        measureCorrelationJSON.put("measure_correlation", measureWiseCorrelationArray);
        return measureCorrelationJSON;
    }


    private Map<ComputationMeasure, List<Correlation>> sortByCoefficientAscending(Map<ComputationMeasure, List<Correlation>> correlationMap) {
        Comparator<Correlation> correlationCoEffComparator = new Comparator<Correlation>() {
            @Override
            public int compare(Correlation c1, Correlation c2) {
                // Double.compare gives a total order in which NaN ranks above every number, so NaN
                // coefficients land last here and first in the descending sort.
                return Double.compare(c1.getCorrelationValue(), c2.getCorrelationValue());
            }
        };
        // The LinkedHashMap keeps the measures in the input map's iteration order. Each list is
        // copied before sorting, so the stored lists keep their order. For example, coefficients
        // 0.2, -0.9, 0.5 come out as -0.9, 0.2, 0.5.
        LinkedHashMap<ComputationMeasure, List<Correlation>> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<ComputationMeasure, List<Correlation>> entry : correlationMap.entrySet()) {
            List<Correlation> correlationList = new ArrayList<>(entry.getValue());
            correlationList.sort(correlationCoEffComparator);
            sortedMap.put(entry.getKey(), correlationList);
        }
        return sortedMap;
    }

    private Map<ComputationMeasure, List<Correlation>> sortByCoefficientDescending(Map<ComputationMeasure, List<Correlation>> correlationMap) {
        Comparator<Correlation> correlationCoEffComparator = new Comparator<Correlation>() {
            @Override
            public int compare(Correlation c1, Correlation c2) {
                // The arguments are swapped relative to the ascending comparator, which gives 0.5,
                // 0.2, -0.9 for the same sample.
                return Double.compare(c2.getCorrelationValue(), c1.getCorrelationValue());
            }
        };
        LinkedHashMap<ComputationMeasure, List<Correlation>> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<ComputationMeasure, List<Correlation>> entry : correlationMap.entrySet()) {
            List<Correlation> correlationList = new ArrayList<>(entry.getValue());
            correlationList.sort(correlationCoEffComparator);
            sortedMap.put(entry.getKey(), correlationList);
        }
        return sortedMap;
    }
}
