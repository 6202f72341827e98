/*
 * Result object carrying a summed value and a two-string range, with the meta and ongoing-date
 * details passed up to ComputationResult. Both fields are final and are set only by the
 * constructor.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import org.json.JSONObject;

public class Aggregate extends ComputationResult {

    private final Double sum;
    /**
     * The range is kept as the two strings the caller passes, and nothing here parses them or
     * checks their order.
     */
    private final Pair<String, String> range;

    public Aggregate(Double sum, Pair<String, String> range, Meta meta, OngoingDateDetails ongoingDateDetails) {
        super(meta, ongoingDateDetails);
        this.sum = sum;
        this.range = range;
    }

    public Double getSum() {
        return this.sum;
    }

    public Pair<String, String>  getRange() {
        return this.range;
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
