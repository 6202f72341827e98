/*
 * Removes PII-flagged columns from the measure and dimension arrays before either data provider
 * builds its query.
 */
package com.zoho.nlp.insights.prescriptive;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;

import java.util.LinkedHashSet;
import java.util.Set;

public class PrescriptiveUtil {

    /**
     * Returns new arrays in input order, without PII-flagged entries or duplicates as judged by
     * equals and hashCode. For example, measures [A(PII), B, B] give [B], and dimensions [D1,
     * D2(PII)] give [D1]. Empty input gives empty arrays.
     */
    public static Pair<InsightMeasure[], InsightDimension[]> pIIColumnRemoval(InsightMeasure insightMeasures[],InsightDimension insightDimensions[])
    {
        Set<InsightMeasure> insightMeasureArray = new LinkedHashSet<>();
        Set<InsightDimension> insightDimensionArray = new LinkedHashSet<>();
        for(InsightMeasure insightMeasure : insightMeasures)
        {
            if(!insightMeasure.isPIIColumn())
            {
                insightMeasureArray.add(insightMeasure);
            }
        }
        for(InsightDimension insightDimension : insightDimensions)
        {
            if(!insightDimension.isPIIColumn()){
                insightDimensionArray.add(insightDimension);
            }
        }
        return new Pair<InsightMeasure[], InsightDimension[]>(insightMeasureArray.toArray(new InsightMeasure[0]), insightDimensionArray.toArray(new InsightDimension[0]));
    }
}
