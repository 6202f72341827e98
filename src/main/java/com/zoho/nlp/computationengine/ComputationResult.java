package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import org.json.JSONObject;

/**
 * Base abstract class for all the results of the ComputationEngine.
 */
public abstract class ComputationResult {
    /*
     Meta model corresponds to the computation.
     */
    private final Meta meta;
    /*
     Variable used for storing the ongoing_date used for the particular computation.
     */
    private final OngoingDateDetails ongoingDateDetails;

    /**
     * Both values are fixed at construction, and every subclass passes them straight through.
     */
    protected ComputationResult(Meta meta, OngoingDateDetails ongoingDateDetails) {
        this.meta = meta;
        this.ongoingDateDetails = ongoingDateDetails;
    }

    /**
     * @return the meta
     */
    public Meta getMeta() {
        return meta;
    }

    /**
     * @return the ongoingDateDetails
     */
    public OngoingDateDetails getOngoingDateDetails() {
        return ongoingDateDetails;
    }

    /**
     * Whether the ongoing (incomplete) date period was left out of this computation.
     */
    public boolean isOngDateNeglected() {
        return ongoingDateDetails != null && ongoingDateDetails.isOngDateExcluded();
    }

    /**
     * Converts ComputationResult object into JSON format. The Sort order for the elements is ComputationResult object will be default order.
     */
    public abstract JSONObject toJSON(Integer limit);

    /**
     * In the implementations here, a null limit means no limit and a null sort falls back to each
     * result's default order.
     */
    public abstract JSONObject toJSON(Integer limit, Sort sort);
}
