/*
 * Extends InsightColumn with an InsightValue that records a measure, its formatted text and a
 * label. The column's Function is mapped to the matching InsightFunction when that value holder is
 * built, and setInsightData writes through to it.
 */
package com.zoho.nlp.raz.insights;

import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.function.Function;

public class InsightDataColumn extends InsightColumn {

    private InsightValue insightValue;

    public InsightDataColumn(MetaDataInfo metaDataInfo, Function function) {
        super(metaDataInfo, function);
        // The function goes to the superclass unchanged and is also converted here; an unmapped
        // one leaves the holder with a null function.
        this.insightValue = new InsightValue(getInsightFunction(function));
    }

    public void setInsightData(Numeric insightDataWithoutFormat, String insightDataWithFormat, String insightDataLabel) {
        this.insightValue.setInsightData(insightDataWithoutFormat, insightDataWithFormat, insightDataLabel);
    }
    
    public InsightValue getInsightValue() {
        return this.insightValue;
    }

    private InsightFunction getInsightFunction(Function function) {
        // Guards the switch, which would throw NullPointerException on a null enum; any function
        // outside the six listed cases also returns null.
        if (function != null) {
            switch (function) {
                case SUM:
                    return InsightFunction.SUM;
                case MAXIMUM:
                    return InsightFunction.MAXIMUM;
                case MINIMUM:
                    return InsightFunction.MINIMUM;
                case AVERAGE:
                    return InsightFunction.AVERAGE;
                case COUNT:
                    return InsightFunction.COUNT;
                case DISTINCT_COUNT:
                    return InsightFunction.DISTINCT_COUNT;
            }
        }
        return null;
    }

}
