/*
 * Holds growth results for categories as a plain bean. The constructor only passes meta and
 * ongoing date details to ComputationResult, and every other field stays null until its setter is
 * called. Extremes are kept for both directions, a change in value as Numeric and a change in
 * percent as Double, each beside a Set of String pairs. Further maps, a nested two-level map and
 * raw data point lists are stored alongside. Getters hand back the stored references themselves,
 * so a caller that edits a returned collection edits this result.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.genericnumber.Numeric;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CategoryGrowth extends ComputationResult {

    /**
     * A Set of String pairs rather than one value, so several entries can sit beside the single
     * largest positive value change.
     */
    private Set<Pair<String, String>> largestPositiveChangeInValueCat;
    private Set<Pair<String, String>> largestPositiveChangeInPctCat;
    /**
     * Value changes use Numeric while percent changes in the next field use Double, so the two are
     * read through different types.
     */
    private Numeric largestPositiveChangeInValue;
    private Double largestPositiveChangeInPct;

    private Set<Pair<String, String>> largestNegativeChangeInValueCat;
    private Set<Pair<String, String>> largestNegativeChangeInPctCat;
    /**
     * The explicit null matches the Java default that the other fields get; nothing in this class
     * fills it except the setter.
     */
    private Numeric largestNegativeChangeInValue = null;
    private Double largestNegativeChangeInPct = null;

    /**
     * Maps a String key to a Pair of a Double and a String; the field name keeps the spelling
     * Postive, and its getter and setter follow it.
     */
    private Map<String, Pair<Double, String>> largestPostiveChangePctCatMap;
    private Map<String, Pair<Double, String>> largestNegativeChangePctCatMap;

    /**
     * Two-level map: an outer String key leads to an inner map from String to a Pair of a Numeric
     * and a Double.
     */
    private Map<String, Map<String,Pair<Numeric,Double>>> dateVSCatVSGrowth;

    /**
     * Each element pairs an array of ComputationColumn with a list of lists of Object arrays.
     */
    private List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints;

    /**
     * Same list shape as dataPoints, kept separately under each String key.
     */
    private Map<String, List<Pair<ComputationColumn[], List<List<Object[]>>>>> categoryDataPoints;

    public List<Pair<ComputationColumn[], List<List<Object[]>>>> getDataPoints() {
        return dataPoints;
    }

    public void setDataPoints(List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints) {
        this.dataPoints = dataPoints;
    }

    public Map<String, List<Pair<ComputationColumn[], List<List<Object[]>>>>> getCategoryDataPoints() {
        return categoryDataPoints;
    }

    public void setCategoryDataPoints(Map<String, List<Pair<ComputationColumn[], List<List<Object[]>>>>> categoryDataPoints) {
        this.categoryDataPoints = categoryDataPoints;
    }

    public CategoryGrowth(Meta meta, OngoingDateDetails ongoingDateDetails) {
        super(meta, ongoingDateDetails);
    }

    @Override
    public JSONObject toJSON(Integer limit) {
        return null;
    }

    @Override
    public JSONObject toJSON(Integer limit, Sort sort) {
        return null;
    }

    public Set<Pair<String, String>> getLargestPositiveChangeInValueCat() {
        return largestPositiveChangeInValueCat;
    }

    public void setLargestPositiveChangeInValueCat(Set<Pair<String, String>> largestPositiveChangeInValueCat) {
        this.largestPositiveChangeInValueCat = largestPositiveChangeInValueCat;
    }

    public Set<Pair<String, String>> getLargestPositiveChangeInPctCat() {
        return largestPositiveChangeInPctCat;
    }

    public void setLargestPositiveChangeInPctCat(Set<Pair<String, String>> largestPositiveChangeInPctCat) {
        this.largestPositiveChangeInPctCat = largestPositiveChangeInPctCat;
    }

    public Numeric getLargestPositiveChangeInValue() {
        return largestPositiveChangeInValue;
    }

    public void setLargestPositiveChangeInValue(Numeric largestPositiveChangeInValue) {
        this.largestPositiveChangeInValue = largestPositiveChangeInValue;
    }

    public Double getLargestPositiveChangeInPct() {
        return largestPositiveChangeInPct;
    }

    public void setLargestPositiveChangeInPct(Double largestPositiveChangeInPct) {
        this.largestPositiveChangeInPct = largestPositiveChangeInPct;
    }

    public Set<Pair<String, String>> getLargestNegativeChangeInValueCat() {
        return largestNegativeChangeInValueCat;
    }

    public void setLargestNegativeChangeInValueCat(Set<Pair<String, String>> largestNegativeChangeInValueCat) {
        this.largestNegativeChangeInValueCat = largestNegativeChangeInValueCat;
    }

    public Set<Pair<String, String>> getLargestNegativeChangeInPctCat() {
        return largestNegativeChangeInPctCat;
    }

    public void setLargestNegativeChangeInPctCat(Set<Pair<String, String>> largestNegativeChangeInPctCat) {
        this.largestNegativeChangeInPctCat = largestNegativeChangeInPctCat;
    }

    public Numeric getLargestNegativeChangeInValue() {
        return largestNegativeChangeInValue;
    }

    public void setLargestNegativeChangeInValue(Numeric largestNegativeChangeInValue) {
        this.largestNegativeChangeInValue = largestNegativeChangeInValue;
    }

    public Double getLargestNegativeChangeInPct() {
        return largestNegativeChangeInPct;
    }

    public void setLargestNegativeChangeInPct(Double largestNegativeChangeInPct) {
        this.largestNegativeChangeInPct = largestNegativeChangeInPct;
    }

    public Map<String, Pair<Double, String>> getLargestPostiveChangePctCatMap() {
        return largestPostiveChangePctCatMap;
    }

    public void setLargestPostiveChangePctCatMap(Map<String, Pair<Double, String>> largestPostiveChangePctCatMap) {
        this.largestPostiveChangePctCatMap = largestPostiveChangePctCatMap;
    }

    public Map<String, Pair<Double, String>> getLargestNegativeChangePctCatMap() {
        return largestNegativeChangePctCatMap;
    }

    public void setLargestNegativeChangePctCatMap(Map<String, Pair<Double, String>> largestNegativeChangePctCatMap) {
        this.largestNegativeChangePctCatMap = largestNegativeChangePctCatMap;
    }

    public Map<String, Map<String, Pair<Numeric, Double>>> getDateVSCatVSGrowth() {
        return dateVSCatVSGrowth;
    }

    public void setDateVSCatVSGrowth(Map<String, Map<String, Pair<Numeric, Double>>> dateVSCatVSGrowth) {
        this.dateVSCatVSGrowth = dateVSCatVSGrowth;
    }
}
