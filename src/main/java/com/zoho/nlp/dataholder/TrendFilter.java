package com.zoho.nlp.dataholder;

import com.zoho.nlp.insights.trend.TrendType;

/**
 * Filter on a trend question: the trend type wanted (incline, decline...), whether several
 * results may be given, and whether the results are ranked.
 */
public class TrendFilter {

    private final TrendType trendType;
    private final Boolean isMultipleOutput;
    private final Boolean rank;

    public TrendFilter(TrendType trendType, Boolean isMultipleOutput, Boolean rank) {
        this.trendType = trendType;
        this.isMultipleOutput = isMultipleOutput;
        this.rank = rank;
    }

    public TrendType getTrendType() {
        return trendType;
    }

    public Boolean getIsMultipleOutput() {
        return isMultipleOutput;
    }

    public Boolean getRank() {
        return rank;
    }
}
