/*
 * Stores the outcome of a growth computation. It holds the largest positive and largest negative
 * changes, each as a value (Numeric) and as a percentage (Double), together with the date sets and
 * previous-date sets that go with each, plus a map of growth pairs keyed by string. Everything is
 * filled by setters after construction, so any field not yet set reads as null, and toJSON
 * produces nothing. It also keeps its own ongoing-date flag, which replaces the answer the base
 * class would derive.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.genericnumber.Numeric;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class Growth extends ComputationResult {

    /**
     * Dates are kept as sets of strings, so several dates can be recorded for one extreme. Each
     * Date set has a PrevDate partner of the same type.
     */
    private Set<String> largestPositiveChangeInValueDate;
    private Set<String> largestPositiveChangeInPctDate;
    private Set<String> largestPositiveChangeInValuePrevDate;
    private Set<String> largestPositiveChangeInPctPrevDate;
    /**
     * The value change is a Numeric while the percentage change is a plain Double. Each has its
     * own date and previous-date sets, so the two extremes may fall on different dates.
     */
    private Numeric largestPositiveChangeInValue;
    private Double largestPositiveChangeInPct;
    /**
     * Negative-side counterparts of the four sets and two values above, and they are likewise null
     * until set.
     */
    private Set<String> largestNegativeChangeInValueDate;
    private Set<String> largestNegativeChangeInPctDate;
    private Set<String> largestNegativeChangeInValuePrevDate;
    private Set<String> largestNegativeChangeInPctPrevDate;
    private Numeric largestNegativeChangeInValue;
    private Double largestNegativeChangeInPct;
    /**
     * Each string key maps to a Pair holding a Numeric and a Double. The map itself is null until
     * setDateVSCatVSGrowth is called.
     */
    private Map<String, Pair<Numeric, Double>> dateVSCatVSGrowth;
    /**
     * Defaults to false and is changed only by setOngDateNeglected.
     */
    private boolean ongDateNeglected;

    /**
     * Only the meta and ongoing date details are taken here; every growth figure must be supplied
     * afterwards through the setters.
     */
    public Growth(Meta meta, OngoingDateDetails ongoingDateDetails) {
        super(meta, ongoingDateDetails);
    }
    /**
     * Growth has no JSON form; both overloads return null regardless of limit or sort.
     */
    @Override
    public JSONObject toJSON(Integer limit) {
        return null;
    }
    @Override
    public JSONObject toJSON(Integer limit, Sort sort) {
        return null;
    }

    /**
     * @return the largestPositiveChangeInValueDate
     */
    public Set<String> getLargestPositiveChangeInValueDate() {
        return largestPositiveChangeInValueDate;
    }

    /**
     * @param largestPositiveChangeInValueDate the largestPositiveChangeInValueDate to set
     */
    public void setLargestPositiveChangeInValueDate(Set<String> largestPositiveChangeInValueDate) {
        // Stores the caller's set reference directly, so later changes the caller makes to that
        // set show up here. The other setters behave the same way.
        this.largestPositiveChangeInValueDate = largestPositiveChangeInValueDate;
    }

    /**
     * @return the largestPositiveChangeInPctDate
     */
    public Set<String> getLargestPositiveChangeInPctDate() {
        return largestPositiveChangeInPctDate;
    }

    /**
     * @param largestPositiveChangeInPctDate the largestPositiveChangeInPctDate to set
     */
    public void setLargestPositiveChangeInPctDate(Set<String> largestPositiveChangeInPctDate) {
        this.largestPositiveChangeInPctDate = largestPositiveChangeInPctDate;
    }

    /**
     * @return the largestPositiveChangeInValuePrevDate
     */
    public Set<String> getLargestPositiveChangeInValuePrevDate() {
        return largestPositiveChangeInValuePrevDate;
    }

    /**
     * @param largestPositiveChangeInValuePrevDate the largestPositiveChangeInValuePrevDate to set
     */
    public void setLargestPositiveChangeInValuePrevDate(Set<String> largestPositiveChangeInValuePrevDate) {
        this.largestPositiveChangeInValuePrevDate = largestPositiveChangeInValuePrevDate;
    }

    /**
     * @return the largestPositiveChangeInPctPrevDate
     */
    public Set<String> getLargestPositiveChangeInPctPrevDate() {
        // This previous-date set belongs to the percentage extreme and is independent of the value
        // extreme's previous-date set, so the two can differ.
        return largestPositiveChangeInPctPrevDate;
    }

    /**
     * @param largestPositiveChangeInPctPrevDate the largestPositiveChangeInPctPrevDate to set
     */
    public void setLargestPositiveChangeInPctPrevDate(Set<String> largestPositiveChangeInPctPrevDate) {
        this.largestPositiveChangeInPctPrevDate = largestPositiveChangeInPctPrevDate;
    }

    /**
     * @return the largestPositiveChangeInValue
     */
    public Numeric getLargestPositiveChangeInValue() {
        return largestPositiveChangeInValue;
    }

    /**
     * @param largestPositiveChangeInValue the largestPositiveChangeInValue to set
     */
    public void setLargestPositiveChangeInValue(Numeric largestPositiveChangeInValue) {
        this.largestPositiveChangeInValue = largestPositiveChangeInValue;
    }

    /**
     * @return the largestPositiveChangeInPct
     */
    public Double getLargestPositiveChangeInPct() {
        // Null until setLargestPositiveChangeInPct is called, so check it before treating it as a
        // primitive double, because unboxing null throws.
        return largestPositiveChangeInPct;
    }

    /**
     * @param largestPositiveChangeInPct the largestPositiveChangeInPct to set
     */
    public void setLargestPositiveChangeInPct(Double largestPositiveChangeInPct) {
        this.largestPositiveChangeInPct = largestPositiveChangeInPct;
    }

    /**
     * @return the largestNegativeChangeInValueDate
     */
    public Set<String> getLargestNegativeChangeInValueDate() {
        return largestNegativeChangeInValueDate;
    }

    /**
     * @param largestNegativeChangeInValueDate the largestNegativeChangeInValueDate to set
     */
    public void setLargestNegativeChangeInValueDate(Set<String> largestNegativeChangeInValueDate) {
        this.largestNegativeChangeInValueDate = largestNegativeChangeInValueDate;
    }

    /**
     * @return the largestNegativeChangeInPctDate
     */
    public Set<String> getLargestNegativeChangeInPctDate() {
        return largestNegativeChangeInPctDate;
    }

    /**
     * @param largestNegativeChangeInPctDate the largestNegativeChangeInPctDate to set
     */
    public void setLargestNegativeChangeInPctDate(Set<String> largestNegativeChangeInPctDate) {
        this.largestNegativeChangeInPctDate = largestNegativeChangeInPctDate;
    }

    /**
     * @return the largestNegativeChangeInValuePrevDate
     */
    public Set<String> getLargestNegativeChangeInValuePrevDate() {
        return largestNegativeChangeInValuePrevDate;
    }

    /**
     * @param largestNegativeChangeInValuePrevDate the largestNegativeChangeInValuePrevDate to set
     */
    public void setLargestNegativeChangeInValuePrevDate(Set<String> largestNegativeChangeInValuePrevDate) {
        this.largestNegativeChangeInValuePrevDate = largestNegativeChangeInValuePrevDate;
    }

    /**
     * @return the largestNegativeChangeInPctPrevDate
     */
    public Set<String> getLargestNegativeChangeInPctPrevDate() {
        return largestNegativeChangeInPctPrevDate;
    }

    /**
     * @param largestNegativeChangeInPctPrevDate the largestNegativeChangeInPctPrevDate to set
     */
    public void setLargestNegativeChangeInPctPrevDate(Set<String> largestNegativeChangeInPctPrevDate) {
        this.largestNegativeChangeInPctPrevDate = largestNegativeChangeInPctPrevDate;
    }

    /**
     * @return the largestNegativeChangeInValue
     */
    public Numeric getLargestNegativeChangeInValue() {
        return largestNegativeChangeInValue;
    }

    /**
     * @param largestNegativeChangeInValue the largestNegativeChangeInValue to set
     */
    public void setLargestNegativeChangeInValue(Numeric largestNegativeChangeInValue) {
        this.largestNegativeChangeInValue = largestNegativeChangeInValue;
    }

    /**
     * @return the largestNegativeChangeInPct
     */
    public Double getLargestNegativeChangeInPct() {
        return largestNegativeChangeInPct;
    }

    /**
     * @param largestNegativeChangeInPct the largestNegativeChangeInPct to set
     */
    public void setLargestNegativeChangeInPct(Double largestNegativeChangeInPct) {
        this.largestNegativeChangeInPct = largestNegativeChangeInPct;
    }

    /**
     * @return the dateVSCatVSGrowth
     */
    public Map<String, Pair<Numeric, Double>> getDateVSCatVSGrowth() {
        // Returns the stored map itself, so edits made through it change this result.
        return dateVSCatVSGrowth;
    }

    /**
     * @param dateVSCatVSGrowth the dateVSCatVSGrowth to set
     */
    public void setDateVSCatVSGrowth(Map<String, Pair<Numeric, Double>> dateVSCatVSGrowth) {
        this.dateVSCatVSGrowth = dateVSCatVSGrowth;
    }

    /**
     * @return the ongDateNeglected
     */
    public boolean isOngDateNeglected() {
        // Overrides the base version, which derives the answer from the ongoing date details. Here
        // the answer is only the stored flag, so it reads false until setOngDateNeglected(true) is
        // called, even if those details mark the date as excluded.
        return ongDateNeglected;
    }

    /**
     * @param ongDateNeglected the ongDateNeglected to set
     */
    public void setOngDateNeglected(boolean ongDateNeglected) {
        // Setting this flag has no effect on the OngoingDateDetails held by the base class.
        this.ongDateNeglected = ongDateNeglected;
    }
}
