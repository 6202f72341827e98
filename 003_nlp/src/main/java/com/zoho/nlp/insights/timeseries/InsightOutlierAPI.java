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

    public abstract Map<Integer, Map<String, Double>> getLowerAnomalies(ArrayList<String> dateColumn) throws Exception;

    public abstract Map<Integer, Map<String, Double>> getUpperAnomalies(ArrayList<String> dateColumn) throws Exception;
    
    public abstract Map<Integer, Map<String, Double>> getExplanation() throws Exception;

  
}
