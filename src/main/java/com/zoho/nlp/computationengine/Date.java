/*
 * Carries a start and an end timestamp as Longs, fixed at construction, on top of the meta and
 * ongoing date details held by the base class.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import org.json.JSONObject;

public class Date extends ComputationResult {

    private final Long startDate;
    private final Long endDate;

    public Long getStartDate() {
        return startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public Date(Meta meta, OngoingDateDetails ongoingDateDetails, Long startDate, Long endDate) {
        super(meta, ongoingDateDetails);
        this.startDate = startDate;
        this.endDate = endDate;
    }
    /**
     * There is no JSON form; both overloads return null. Either Long may be null, because the
     * constructor stores its arguments as given.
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
