package com.zoho.nlp.dataholder;

/**
 * Trend asked for on a measure: the confidence percentage and an optional filter on the kind of
 * trend wanted.
 */
public class RAZTrend {

    private final Integer confidence;
    private final TrendFilter trendFilter;

    public RAZTrend(int confidence) {
        this(confidence, null);
    }

    public RAZTrend(int confidence, TrendFilter trendFilter) {
        this.confidence = confidence;
        this.trendFilter = trendFilter;
    }

    public Integer getConfidence() {
        return confidence;
    }

    public TrendFilter getTrendFilter() {
        return trendFilter;
    }
}
