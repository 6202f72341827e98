package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import org.json.JSONObject;

/**
 * This class contains Count value which is an Integer value, along with the ongoing date details of the computation.
 */
public class Count extends ComputationResult {
    /**
     * A boxed Integer stored as given, so it may be null.
     */
    private final Integer value;
    /**
     * Null until setCatCountPercentage is called; the constructor never sets it.
     */
    private Double catCountPercentage;

    public Count(Meta meta, OngoingDateDetails ongoingDateDetails, Integer value) {
        super(meta, ongoingDateDetails);
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public Double getCatCountPercentage() {
        return catCountPercentage;
    }

    public void setCatCountPercentage(Double catCountPercentage) {
        this.catCountPercentage = catCountPercentage;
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
