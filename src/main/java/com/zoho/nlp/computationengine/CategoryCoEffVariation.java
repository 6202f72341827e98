/*
 * Result object holding a Double per category in categoryCVMap, alongside the meta and
 * ongoing-date details kept by ComputationResult. The map is stored as given and returned as the
 * same instance.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.Map;

import org.json.JSONObject;

public class CategoryCoEffVariation extends ComputationResult {

    private final Map<String, Double> categoryCVMap;

    public CategoryCoEffVariation(Meta meta, OngoingDateDetails ongoingDateDetails, Map<String, Double> categoryCVMap) {
        super(meta, ongoingDateDetails);
        this.categoryCVMap = categoryCVMap;
    }

    public Map<String, Double> getCategoryCVMap() {
        return this.categoryCVMap;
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
