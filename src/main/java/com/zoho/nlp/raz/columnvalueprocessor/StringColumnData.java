/*
 * Holds one column's distinct values together with two maps keyed by standard and by partial
 * forms, each to a set of values. These are filled either through the three-argument constructor
 * or through the setters. The one-argument constructor leaves both maps null, and the no-argument
 * one leaves the values null too.
 */
package com.zoho.nlp.raz.columnvalueprocessor;

import com.zoho.nlp.raz.autosuggestion.suggester.SuggestionValueHolder;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public class StringColumnData extends ColumnData {

    private LinkedHashSet<String> distinctData;
    private LinkedHashMap<String, LinkedHashSet<String>> stdDataVsOrgData;
    private LinkedHashMap<String, LinkedHashSet<String>> paritalDataVsOrgData;

    /**
     * Keeps the given set and maps themselves, so later changes to them by the caller show through
     * here.
     */
    public StringColumnData(LinkedHashSet<String> stringOrgValues, LinkedHashMap<String, LinkedHashSet<String>> stdDataVsOrgData, LinkedHashMap<String, LinkedHashSet<String>> paritalDataVsOrgData) {
        this.distinctData = stringOrgValues;
        this.stdDataVsOrgData = stdDataVsOrgData;
        this.paritalDataVsOrgData = paritalDataVsOrgData;
    }

    public StringColumnData(LinkedHashSet<String> stringOrgValues) {
        this.distinctData = stringOrgValues;
    }

    public StringColumnData() {
    }

    public void setDistinctData(LinkedHashSet<String> distinctData) {

        this.distinctData = distinctData;
    }

    public LinkedHashSet<String> getDistinctData() {
        return distinctData;
    }

    /**
     * The Std/Partial-VsDistinct setters and getters read and write stdDataVsOrgData and
     * paritalDataVsOrgData.
     */
    public void setStdVsDistinctData(LinkedHashMap<String, LinkedHashSet<String>> stdDataVsOrgData) {
        this.stdDataVsOrgData = stdDataVsOrgData;
    }

    public void setPartialVsDistinctData(LinkedHashMap<String, LinkedHashSet<String>> paritalDataVsOrgData) {
        this.paritalDataVsOrgData = paritalDataVsOrgData;
    }

    public LinkedHashMap<String, LinkedHashSet<String>> getStdVsDistinctData() {
        return stdDataVsOrgData;
    }

    public LinkedHashMap<String, LinkedHashSet<String>> getPartialVsDistinctData() {
        return paritalDataVsOrgData;
    }

    /**
     * Builds a new SuggestionValueHolder over distinctData on every call, passing null when no
     * values were set.
     */
    public SuggestionValueHolder getStringCriteriaHolder() {
        SuggestionValueHolder stringCriteriaHolder = new SuggestionValueHolder(distinctData);
        return stringCriteriaHolder;
    }

}
