package com.zoho.nlp.stats;

/**
 * One recorded stat. Time stats are the ones reported among the timings of a request.
 */
public abstract class Stats {

    private Boolean isTimeStats;

    public Stats() {
        this.isTimeStats = Boolean.FALSE;
    }

    public Stats(Boolean isTimeStats) {
        this.isTimeStats = isTimeStats;
    }

    public Boolean getIsTimeStats() {
        return isTimeStats;
    }

    /**
     * The value as recorded.
     */
    public abstract String getStatsInStr();

    /**
     * The value as reported, e.g. an average instead of the running sum.
     */
    public abstract String getFormatedStats();
}
