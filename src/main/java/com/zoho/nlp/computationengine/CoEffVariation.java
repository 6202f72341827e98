/*
 * Wraps a single coefficient-of-variation value with the meta and ongoing date details kept by the
 * base class. The value is fixed at construction and read back through getCv.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import org.json.JSONObject;

/**
 * This class contains coeffient variation value.
 */
public class CoEffVariation extends ComputationResult {
    /*
     Variable used for storing the coeffient variation value.
     */
    private final Double cv;

    public CoEffVariation(Meta meta, OngoingDateDetails ongoingDateDetails, Double coEffVariation) {
        super(meta, ongoingDateDetails);
        this.cv = coEffVariation;
    }

    public Double getCv() {
        return cv;
    }
    /**
     * Neither toJSON overload builds any output: both return null whatever the limit or sort.
     */
    @Override
    public JSONObject toJSON(Integer limit) {
        return null;
    }
    @Override
    public JSONObject toJSON(Integer limit, Sort sort) {
        return null;
    }
}
