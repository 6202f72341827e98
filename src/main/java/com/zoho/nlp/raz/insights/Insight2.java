/*
 * Holds the dimension and measure column arrays together with a nested map of InsightData, keyed
 * first by measure index and then by an inner integer index. The map starts empty and is handed
 * out by its getter for callers to fill.
 */
package com.zoho.nlp.raz.insights;

import java.util.HashMap;
import java.util.Map;

public class Insight2 {
    
    private InsightColumn[] dimensionCols;
    private InsightColumn[] measureCols;
    private Map<Integer, Map<Integer, InsightData>> meaIndVSDimIndVSInsight;
    
    public Insight2(InsightColumn[] dimensionCols, InsightColumn[] measureCols) {
        this.dimensionCols = dimensionCols;
        this.measureCols = measureCols;
        meaIndVSDimIndVSInsight = new HashMap<Integer, Map<Integer, InsightData>>();
    }
    
    public InsightColumn[] getDimensionCols() {
        return dimensionCols;
    }
    
    public InsightColumn[] getMeasureCols() {
        return measureCols;
    }
    
    /**
     * Returns the live map, so entries a caller puts in are kept by this object.
     */
    public Map<Integer, Map<Integer, InsightData>> getMeasureIndexVSLevelVSInsight() {
        return meaIndVSDimIndVSInsight;
    }
}
