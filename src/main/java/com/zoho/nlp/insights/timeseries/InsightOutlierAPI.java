package com.zoho.nlp.insights.timeseries;

import java.util.ArrayList;
import java.util.Map;

/**
 * A pluggable outlier detector. Subclasses need a public (Double, Object) constructor, because the
 * factory creates them by reflection.
 */
public abstract class InsightOutlierAPI{

    protected Object serviceContext;
    
    protected Double deviationPercentage;

    public InsightOutlierAPI(Double deviationPercentage, Object serviceContext) {
        this.serviceContext = serviceContext;
        this.deviationPercentage = deviationPercentage;
    }

    /**
     * A subclass overrides this form or the one with the meta; each calls the other, the meta
     * being null here.
     */
    public Map<Integer, Map<String, Double>> getLowerAnomalies(ArrayList<String> dateColumn) throws Exception {
        return getLowerAnomalies(dateColumn, null);
    }

    public Map<Integer, Map<String, Double>> getUpperAnomalies(ArrayList<String> dateColumn) throws Exception {
        return getUpperAnomalies(dateColumn, null);
    }

    /**
     * insightOutlierMeta names the measure, date column and filters the values come from.
     */
    public Map<Integer, Map<String, Double>> getLowerAnomalies(ArrayList<String> dateColumn, InsightOutlierMeta insightOutlierMeta) throws Exception {
        return getLowerAnomalies(dateColumn);
    }

    public Map<Integer, Map<String, Double>> getUpperAnomalies(ArrayList<String> dateColumn, InsightOutlierMeta insightOutlierMeta) throws Exception {
        return getUpperAnomalies(dateColumn);
    }
    
    public abstract Map<Integer, Map<String, Double>> getExplanation() throws Exception;

  
}
