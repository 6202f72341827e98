/*
 * Plain holder for an insight over one measure and up to two dimension columns, with an overall
 * value, string-keyed peak and dip pairs, and several string-keyed maps of Numeric values. The
 * constructor fixes the three columns; every other field starts null until set. Pairs and maps are
 * stored as given rather than copied.
 */
package com.zoho.nlp.raz.insights;

import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.dataholder.Pair;

import java.util.Map;

public class InsightEx{
    
    protected InsightColumn measureCol;
    protected InsightColumn firstDimCol;
    protected InsightColumn secondDimCol;

    protected Numeric overallVal;
    /**
     * setPeakVal and setDipVal write these first-column pairs despite their shorter names.
     */
    protected Pair<String, Numeric> firstColPeakVal;
    protected Pair<String, Numeric> firstColDipVal;
    protected Pair<String, Numeric> secondColPeakVal;
    protected Pair<String, Numeric> secondColDipVal;
    /**
     * Map fields keep the caller's reference, so later changes by the caller show through the
     * getters.
     */
    protected Map<String, Numeric> firstDimColVSAggValue;
    protected Map<String, Numeric> secondDimColVSAggValue;
    protected Map<String, Numeric> secondDimColValForPeakVal;
    protected Map<String, Numeric> secondDimColValForDipVal;
    
    public InsightEx(InsightColumn measureCol, InsightColumn firstDimCol, InsightColumn secondDimCol) {
        this.measureCol = measureCol;
        this.firstDimCol = firstDimCol;
        this.secondDimCol = secondDimCol;
    }

    public void setOverallVal(Numeric overallVal) {
        this.overallVal = overallVal;
    }

    /**
     * Sets only the first-column peak; the second-column pair is left as it was.
     */
    public void setPeakVal(Pair<String, Numeric> peakVal) {
        this.firstColPeakVal = peakVal;
    }

    /**
     * Likewise sets only the first-column dip.
     */
    public void setDipVal(Pair<String, Numeric> dipVal) {
        this.firstColDipVal = dipVal;
    }

    public void setFirstDimColVSAggValue(Map<String, Numeric> firstDimColVSAggValue) {
        this.firstDimColVSAggValue = firstDimColVSAggValue;
    }

    public void setSecondDimColVSAggValue(Map<String, Numeric> secondDimColVSAggValue) {
        this.secondDimColVSAggValue = secondDimColVSAggValue;
    }

    public void setSecondDimColValForPeakVal(Map<String, Numeric> secondDimColValForPeakVal) {
        this.secondDimColValForPeakVal = secondDimColValForPeakVal;
    }

    public void setSecondDimColValForDipVal(Map<String, Numeric> secondDimColValForDipVal) {
        this.secondDimColValForDipVal = secondDimColValForDipVal;
    }

    public InsightColumn getFirstDimCol() {
        return firstDimCol;
    }

    public InsightColumn getSecondDimCol() {
        return secondDimCol;
    }
    
    public InsightColumn getMeasureCol() {
        return measureCol;
    }

    /**
     * Null until setOverallVal is called.
     */
    public Numeric getOverallVal() {
        return overallVal;
    }

    public Pair<String, Numeric> getFirstColPeakVal() {
        return firstColPeakVal;
    }

    public Pair<String, Numeric> getFirstColDipVal() {
        return firstColDipVal;
    }

    public Pair<String, Numeric> getSecondColPeakVal() {
        return secondColPeakVal;
    }

    public Pair<String, Numeric> getSecondColDipVal() {
        return secondColDipVal;
    }

    public Map<String, Numeric> getFirstDimColVSAggValue() {
        return firstDimColVSAggValue;
    }

    public Map<String, Numeric> getSecondDimColVSAggValue() {
        return secondDimColVSAggValue;
    }

    public Map<String, Numeric> getSecondDimColValForPeakVal() {
        return secondDimColValForPeakVal;
    }

    /**
     * Returns the map stored by setSecondDimColValForDipVal.
     */
    public Map<String, Numeric> getsecondDimColValForDipVal() {
        return secondDimColValForDipVal;
    }
    
    
    
}
