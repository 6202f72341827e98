/*
 * Result object mapping each category to its Correlation and rendering them as one JSON object
 * keyed by category. The output can be put in ascending coefficient order and capped at a count.
 * Each category's JSON comes from its Correlation's own toJSON with no limit.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class CategoryCorrelation extends ComputationResult {

    private final Map<String, Correlation> categoryCorrelationMap;

    public CategoryCorrelation(Meta meta, OngoingDateDetails ongoingDateDetails, Map<String, Correlation> categoryCorrelationMap) {
        super(meta, ongoingDateDetails);
        this.categoryCorrelationMap = categoryCorrelationMap;
    }

    public Map<String, Correlation> getCorrelation() {
        return categoryCorrelationMap;
    }

    @Override
    public JSONObject toJSON(Integer limit) {
    	return toJSON(limit , Sort.DESCENDING);
    }
    
    @Override
    public JSONObject toJSON(Integer limit, Sort sort)
    {
        // Only ASCENDING reorders, by correlation value, and any other sort keeps the map's order.
        // The count starts at 1 and the loop breaks once it passes limit, so limit 3 emits at most
        // three categories and null emits all.
        Map<String, Correlation> sortedCategoryCorrelationMap = sort == Sort.ASCENDING ? sortByCoefficientAscending(categoryCorrelationMap) : categoryCorrelationMap;
        JSONObject categoryCorrelation = new JSONObject();
        int safeCount = 1;
        for (Map.Entry<String, Correlation> entry : sortedCategoryCorrelationMap.entrySet())
        {
            if (limit != null && safeCount > limit) {
                break;
            }

            String category = entry.getKey();
            Correlation correlation = entry.getValue();

            categoryCorrelation.put(category, correlation.toJSON(null));
            safeCount++;
        }

        return categoryCorrelation;
    }

    /**
     * Sorts entries by getCorrelationValue using Double.compareTo and collects them into a
     * LinkedHashMap to keep that order. Any exception while sorting, such as a null coefficient,
     * returns the original map unchanged.
     */
    private Map<String, Correlation> sortByCoefficientAscending(Map<String, Correlation> categoryCorrelationMap)
    {
    	try{
			Comparator<Map.Entry<String, Correlation>> correlationCoEffComparator = new Comparator<Map.Entry<String, Correlation>>() 
			{
				@Override
				public int compare(Map.Entry<String, Correlation> categoryEntry1, Map.Entry<String, Correlation> categoryEntry2) {
					Double coEff1 = categoryEntry1.getValue().getCorrelationValue();
					Double coEff2 = categoryEntry2.getValue().getCorrelationValue();
	
					return coEff1.compareTo(coEff2);
				}
			};
	        return categoryCorrelationMap.entrySet().stream()
									.sorted(correlationCoEffComparator)
									.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));
        }catch(Exception e)
        {
        	return categoryCorrelationMap;
        }
    }
}
