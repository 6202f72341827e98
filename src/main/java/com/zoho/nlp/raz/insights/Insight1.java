/*
 * Holds the measure column and the first and second dimension columns of one insight, all set by
 * the constructor and read back through getters. The fields are protected, so subclasses and
 * classes in this package can read and assign them directly.
 */
package com.zoho.nlp.raz.insights;

import com.zoho.nlp.genericnumber.Numeric;

/**
 * Nothing here assigns secondDimColVal, overallVal, peakVal or dipVal, so they stay null unless a
 * subclass sets them.
 */
public class Insight1 {

    protected InsightColumn firstDimCol;

    protected InsightColumn secondDimCol;
    protected InsightColumn measureCol;

    protected String secondDimColVal;

    protected Numeric overallVal;
    protected Numeric peakVal;
    protected Numeric dipVal;
    
    /**
     * Columns are stored as given, with no null check, so any getter may return null.
     */
    public Insight1(InsightColumn measureCol, InsightColumn firstDimCol, InsightColumn secondDimCol) {
        this.measureCol = measureCol;
        this.firstDimCol = firstDimCol;
        this.secondDimCol = secondDimCol;
    }

    public InsightColumn getFirstDimCol() {
        return firstDimCol;
    }
    
    public InsightColumn getSecondDimCol() {
        return secondDimCol;
    }
    
    public String getSecondDimColVal() {
        return secondDimColVal;
    }
    
    public InsightColumn getMeasureCol() {
        return measureCol;
    }
    
}
