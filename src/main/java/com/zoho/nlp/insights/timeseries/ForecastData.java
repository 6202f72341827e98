package com.zoho.nlp.insights.timeseries;

/**
 * One forecast point: its time (epoch milliseconds, or a formatted date value as a number) and the
 * predicted value, with the change from the last actual value (absolute) and from the point
 * before (relative), in percent, set by ForecastResult.computeChangePct.
 */
public class ForecastData {

    private final Long timestamp;
    private final Double predictedValue;
    private Double absouluteChangePct;
    private Double relativeChangePct;

    public ForecastData(Long timestamp, Double predictedValue) {
        this.timestamp = timestamp;
        this.predictedValue = predictedValue;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * The time as a string, as date values travel in query data.
     */
    public String getDate() {
        return String.valueOf(timestamp);
    }

    public Double getPredictedValue() {
        return predictedValue;
    }

    public Double getAbsouluteChangePct() {
        return absouluteChangePct;
    }

    public void setAbsouluteChangePct(Double absouluteChangePct) {
        this.absouluteChangePct = absouluteChangePct;
    }

    public Double getRelativeChangePct() {
        return relativeChangePct;
    }

    public void setRelativeChangePct(Double relativeChangePct) {
        this.relativeChangePct = relativeChangePct;
    }
}
