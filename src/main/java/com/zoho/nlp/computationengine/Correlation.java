/*
 * Holds the correlation coefficient of one pair of measures. The p-value, standard error and
 * source data points are optional and are set afterwards through setters. toJSON renders only the
 * pair names and the coefficient, so the optional fields never appear in the JSON.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.Finder.ComputationUtil;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class contains the two measures columns correlation value.
 */
public class Correlation extends ComputationResult {

    private final double correlationValue;
    /**
     * The two measure names, which toJSON emits in first-then-second order. It must be non-null
     * because toJSON dereferences it.
     */
    private final Pair<String, String> correlatedPairs;
    /**
     * pValue and stdError are boxed so they stay null until their setters supply them, because the
     * constructor sets neither.
     */
    private Double pValue;
    private Double stdError;
    /*
     Variable dataPoints holds all the column values which used to find this correlation
     */
    private List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints;

    public Correlation(Meta meta, OngoingDateDetails ongoingDateDetails, Pair<String, String> correlatedPairs, double correlation) {
        super(meta, ongoingDateDetails);
        this.correlationValue = correlation;
        this.correlatedPairs = correlatedPairs;
    }

    public double getCorrelationValue() {
        return correlationValue;
    }

    public Pair<String, String> getMeasurePair() {
        return correlatedPairs;
    }

    public Double getpValue() {
        return pValue;
    }

    public void setpValue(Double pValue) {
        this.pValue = pValue;
    }

    /**
     * @return the stdError
     */
    public Double getStdError() {
        return stdError;
    }

    /**
     * @param stdError the stdError to set
     */
    public void setStdError(Double stdError) {
        this.stdError = stdError;
    }

    public List<Pair<ComputationColumn[], List<List<Object[]>>>> getDataPoints() {
        return dataPoints;
    }

    public void setDataPoints(List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints) {
        this.dataPoints = dataPoints;
    }
    @Override
    public JSONObject toJSON(Integer limit) {
        return toJSON(limit, null);
    }
    /**
     * Ignores limit and sort. The output is always an object with a two-element correlated_pair
     * array and a correlation_coefficient, which is passed through
     * ComputationUtil.formatToPrecision with precision 2.
     */
    @Override
    public JSONObject toJSON(Integer limit, Sort sort) {
        JSONObject correlation = new JSONObject();
        JSONArray correlatedPair = new JSONArray();
        correlatedPair.put(correlatedPairs.getFirst());
        correlatedPair.put(correlatedPairs.getSecond());
        correlation.put("correlated_pair", correlatedPair);
        correlation.put("correlation_coefficient", ComputationUtil.formatToPrecision(correlationValue, 2));
        return correlation;
    }
}
