/*
 * Wraps an RPCA outlier detector behind InsightOutlierAPI, running detection once per instance and
 * caching the result. Whichever of the two anomaly getters is called first runs detection on its
 * series; later calls reuse that result whatever series they pass.
 */
package com.zoho.nlp.insights.timeseries;

import com.zlabs.ml.algo.anomalydetection.rpca.OutlierDetector;
import com.zlabs.ml.algo.anomalydetection.rpca.QueryResult;
import com.zlabs.ml.algo.anomalydetection.rpca.RPCAParameters;
import com.zlabs.ml.wrapper.api.data.TimeSeriesData;

import java.util.ArrayList;
import java.util.Map;

public class ZlabsOutlerAPI extends InsightOutlierAPI{
    RPCAParameters rpcaParameters = new RPCAParameters();
    QueryResult queryResult = null;

    public ZlabsOutlerAPI(Double deviationPercentage, Object serviceContext) {
        super(deviationPercentage, serviceContext);
    }

    @Override
    public Map<Integer, Map<String, Double>> getLowerAnomalies(ArrayList<String> timeSeriesVals) throws Exception {
        if(queryResult != null){
            return queryResult.getLowerAnomalies();
        }
        findOutliers(timeSeriesVals);
        return queryResult.getLowerAnomalies();
    }

    @Override
    public Map<Integer, Map<String, Double>> getUpperAnomalies(ArrayList<String> timeSeriesVals) throws Exception {
        if(queryResult != null){
            return queryResult.getUpperAnomalies();
        }
        findOutliers(timeSeriesVals);
        return queryResult.getUpperAnomalies();
    }

    @Override
    public Map<Integer, Map<String, Double>> getExplanation() throws Exception {
        return queryResult.getExplanation();
    }

    private void findOutliers(ArrayList<String> timeSeriesVals) throws Exception {
        OutlierDetector od = new OutlierDetector();
        TimeSeriesData tsData = new TimeSeriesData(timeSeriesVals);
        // The inherited deviationPercentage becomes the RPCA level below which anomalies are
        // filtered out.
        rpcaParameters.setFilterAnomaliesBelow(deviationPercentage);
        queryResult =  od.detectOutlier(tsData, rpcaParameters);
    }

}
