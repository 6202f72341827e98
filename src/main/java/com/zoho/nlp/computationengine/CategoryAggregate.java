/*
 * Result object mapping each category name to its own Aggregate, so per-category sums and ranges
 * are looked up by key. The map is stored as given and the getter returns that same instance, so a
 * caller's changes to it show here.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.Map;

import org.json.JSONObject;

public class CategoryAggregate extends ComputationResult {

    private final Map<String, Aggregate> categoryAggregateMap;

    public CategoryAggregate(Meta meta, OngoingDateDetails ongoingDateDetails, Map<String, Aggregate> categoryAggregateMap) {
        super(meta, ongoingDateDetails);
        this.categoryAggregateMap = categoryAggregateMap;
    }

    public Map<String, Aggregate> getCategoryAggregateMap() {
        return this.categoryAggregateMap;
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
