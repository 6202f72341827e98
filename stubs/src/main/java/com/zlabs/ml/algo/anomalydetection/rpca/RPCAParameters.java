// Stands in for the outside library com.zlabs.ml, which no registry serves.
package com.zlabs.ml.algo.anomalydetection.rpca;

/**
 * Settings of OutlierDetector.
 */
public class RPCAParameters {

    private Double filterAnomaliesBelow;

    /**
     * Anomalies whose deviation from the expected value is below this share of it (0.2: 20%) are
     * dropped; null keeps all.
     */
    public void setFilterAnomaliesBelow(Double filterAnomaliesBelow) {
        this.filterAnomaliesBelow = filterAnomaliesBelow;
    }

    public Double getFilterAnomaliesBelow() {
        return filterAnomaliesBelow;
    }
}
