package com.zoho.nlp.insights.concentration;

import com.zoho.nlp.genericnumber.Numeric;

/**
 * One category's share of a measure: the category value, its measure value and the percentage
 * of the measure's total it holds.
 */
public class ConcentrationValue {

    private final String catVal;
    private final Numeric meaVal;
    private final Double concentrationPct;

    public ConcentrationValue(String catVal, Numeric meaVal, Double concentrationPct) {
        this.catVal = catVal;
        this.meaVal = meaVal;
        this.concentrationPct = concentrationPct;
    }

    public String getCatVal() {
        return catVal;
    }

    public Double getConcentrationPct() {
        return concentrationPct;
    }
}
