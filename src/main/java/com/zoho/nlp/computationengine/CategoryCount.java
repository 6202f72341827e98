/*
 * Result object pairing a Count per category with an overall count, alongside the meta and
 * ongoing-date details kept by ComputationResult. The map is stored as given.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.Map;

import org.json.JSONObject;

public class CategoryCount extends ComputationResult {

    private final Map<String, Count> categoryCountMap;
    /**
     * Held apart from the map, and nothing here checks that it matches the per-category counts.
     */
    private final int overallCount;

    public CategoryCount(Meta meta, OngoingDateDetails ongoingDateDetails, Map<String, Count> categoryCountMap, int overallCount) {
        super(meta, ongoingDateDetails);
        this.categoryCountMap = categoryCountMap;
        this.overallCount = overallCount;
    }

    public Map<String, Count> getCategoryCountMap() {
        return this.categoryCountMap;
    }

    public int getOverallCount() {
        return this.overallCount;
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
