/*
 * Adapts two anomaly detectors to the InsightOutlierAPI contract and keeps their results in
 * instance fields. The first getLowerAnomalies or getUpperAnomalies call runs the ensemble
 * detector on the series and stores both the result and the series; both methods then filter that
 * same stored explanation by Fall or Rise and by the deviation threshold. getExplanation runs the
 * RPCA detector lazily on the stored series, so one of the anomaly calls must come first. An
 * instance therefore serves a single series.
 */
package com.zoho.nlp.computationengine.Finder;

import com.zlabs.ml.algo.anomalydetection.ensemble.AnomalyDetectionExecutor;
import com.zlabs.ml.algo.anomalydetection.ensemble.AnomalyDetectionParameters;
import com.zlabs.ml.algo.anomalydetection.rpca.OutlierDetector;
import com.zlabs.ml.algo.anomalydetection.rpca.QueryResult;
import com.zlabs.ml.algo.anomalydetection.rpca.RPCAParameters;
import com.zlabs.ml.wrapper.api.data.TimeSeriesData;
import com.zoho.nlp.insights.timeseries.InsightOutlierAPI;
import com.zoho.nlp.insights.timeseries.InsightOutlierMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ZLabsOutlierAPI extends InsightOutlierAPI {

    /**
     * Shared RPCA settings; findOutliers sets the filter threshold from deviationPercentage before
     * its run.
     */
    RPCAParameters rpcaParameters = new RPCAParameters();
    QueryResult queryResult = null;
    com.zlabs.ml.algo.anomalydetection.ensemble.QueryResult ensembleQueryResult = null;
    ArrayList<String> detectedTimeSeriesVals = null;

    public ZLabsOutlierAPI(Double deviationPercentage, Object zMLServiceContext) {
        super(deviationPercentage, zMLServiceContext);
    }

    // The detection result of the first call is reused for later calls
    @Override
    public Map<Integer, Map<String, Double>> getLowerAnomalies(ArrayList<String> timeSeriesVals,InsightOutlierMeta insightOutlierMeta) throws Exception {
        // Once set, the cached result is used and timeSeriesVals is ignored, so a different series
        // passed later still gets the first series' anomalies.
        if(ensembleQueryResult != null) {
            return getFall(ensembleQueryResult.getDeepExplanation());
        }
        detectOutliers(timeSeriesVals);
        return getFall(ensembleQueryResult.getDeepExplanation());
    }

    /**
     * Mirrors getLowerAnomalies over the same cached result, so calling both runs detection once.
     */
    @Override
    public Map<Integer, Map<String, Double>> getUpperAnomalies(ArrayList<String> timeSeriesVals,InsightOutlierMeta insightOutlierMeta) throws Exception {
        if(ensembleQueryResult != null) {
            return getRise(ensembleQueryResult.getDeepExplanation());
        }
        detectOutliers(timeSeriesVals);
        return getRise(ensembleQueryResult.getDeepExplanation());
    }

    @Override
    public Map<Integer, Map<String, Double>> getExplanation() throws Exception {
        // RPCA runs at most once, on the series kept by detectOutliers; if no anomaly method ran
        // first, queryResult stays null and the next line throws NullPointerException.
        if (queryResult == null && detectedTimeSeriesVals != null) {
            findOutliers(detectedTimeSeriesVals);
        }
        return queryResult.getExplanation();
    }

    private void findOutliers(ArrayList<String> timeSeriesVals) throws Exception {
        OutlierDetector od = new OutlierDetector();
        TimeSeriesData tsData = new TimeSeriesData(timeSeriesVals);
        rpcaParameters.setFilterAnomaliesBelow(this.deviationPercentage);
        queryResult = od.detectOutlier(tsData, rpcaParameters);
    }

    private void detectOutliers(ArrayList<String> timeSeriesVals) throws Exception
    {
        // Each value becomes a one-column row, e.g. ["3","7.5"] gives {{3.0},{7.5}}; a non-numeric
        // string throws NumberFormatException before anything is cached.
        double[][] array = new double[timeSeriesVals.size()][1];
        for (int i = 0; i < timeSeriesVals.size(); i++) {
            array[i][0] = Double.parseDouble(timeSeriesVals.get(i));
        }
        AnomalyDetectionParameters anomalyDetectionParameters =  new AnomalyDetectionParameters();
        anomalyDetectionParameters.setDoADFT(false);
        // The result is cast to the ensemble QueryResult, whose getDeepExplanation feeds getFall
        // and getRise.
        ensembleQueryResult = (com.zlabs.ml.algo.anomalydetection.ensemble.QueryResult) new AnomalyDetectionExecutor().executeAlgorithm(array, anomalyDetectionParameters);
        // Stored only after detection succeeds, for getExplanation to reuse.
        detectedTimeSeriesVals = timeSeriesVals;
    }

    public Map<Integer, Map<String, Double>> getFall(Map<Integer, Map<String, Map<String, Map<String, Double>>>> input) {
        return extractByType(input, "Fall");
    }

    public Map<Integer, Map<String, Double>> getRise(Map<Integer, Map<String, Map<String, Map<String, Double>>>> input) {
        return extractByType(input, "Rise");
    }

    private Map<Integer, Map<String, Double>> extractByType(Map<Integer, Map<String, Map<String, Map<String, Double>>>> input, String type) {
        Map<Integer, Map<String, Double>> result = new HashMap<>();
        for (Map.Entry<Integer, Map<String, Map<String, Map<String, Double>>>> outerEntry : input.entrySet()) {
            Integer key = outerEntry.getKey();
            Map<String, Map<String, Map<String, Double>>> level1 = outerEntry.getValue();
            for (Map<String, Map<String, Double>> level2 : level1.values()) {
                // Every inner map under a key is checked; if more than one holds the type and
                // passes, the last one iterated wins because put overwrites.
                if (level2.containsKey(type)) {
                    Map<String, Double> values = level2.get(type);
                    Double deviation = values.get("DeviationPercentage");
                    // The cutoff is deviationPercentage times 100: with 0.2 it is 20, so a
                    // DeviationPercentage of 25.0 is kept and 15.0 dropped; a missing value is
                    // skipped.
                    if (deviation != null && deviation >= this.deviationPercentage * 100) {
                        result.put(key, values);
                    }
                }
            }
        }
        return result;
    }
}
