package com.zoho.nlp.computationengine.configuration;

import com.zoho.nlp.insights.correlation.CorrelationAlgorithm;

/**
 * How a correlation is computed: the algorithm, and the period the date column is grouped by.
 * Both are unset (null) until given.
 */
public class CorrelationConfiguration {

    public static enum Period {
        YEAR, ABS_QUARTER, ABS_MONTH, ABS_WEEK, DAILY, HOUR
    }

    private CorrelationAlgorithm correlationAlgorithm;
    private Period period;

    public CorrelationAlgorithm getCorrelationAlgorithm() {
        return correlationAlgorithm;
    }

    public void setCorrelationAlgorithm(CorrelationAlgorithm correlationAlgorithm) {
        this.correlationAlgorithm = correlationAlgorithm;
    }

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }
}
