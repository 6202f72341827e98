package com.zoho.nlp.computationengine.configuration;

/**
 * Which trend a trend computation looks for: over the whole series (OVERALL), over its recent
 * part (RECENT), or through the trend line service for a plain request (ZLABS), for insights
 * (ZLABS_INSIGHTS) or for complex questions (COMPLEX_QUERIES).
 */
public class TrendConfiguration {

    public static enum TrendScope {
        OVERALL, RECENT, ZLABS, ZLABS_INSIGHTS, COMPLEX_QUERIES
    }

    private final TrendScope trendScope;

    public TrendConfiguration(TrendScope trendScope) {
        this.trendScope = trendScope;
    }

    public TrendScope getTrendScope() {
        return trendScope;
    }
}
