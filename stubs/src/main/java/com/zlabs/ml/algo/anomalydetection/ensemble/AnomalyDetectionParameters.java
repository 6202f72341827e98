// Stands in for the outside library com.zlabs.ml, which no registry serves.
package com.zlabs.ml.algo.anomalydetection.ensemble;

/**
 * Settings of AnomalyDetectionExecutor.
 */
public class AnomalyDetectionParameters {

    private boolean doADFT = true;

    /**
     * true: each series is differenced once (point minus the point before) before detection, a
     * stationarity step; false: detection runs on the values as given.
     */
    public void setDoADFT(boolean doADFT) {
        this.doADFT = doADFT;
    }

    public boolean isDoADFT() {
        return doADFT;
    }
}
