package com.zoho.nlp.dataholder;

import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;

/**
 * Forecast asked for on a measure: how many periods to forecast (including the ignored last
 * ones), how many of the last periods to leave out, the confidence percentage, and the range and
 * date unit the question actually named.
 */
public class NLPForecast {

    private final Long forecastRange;
    private final Integer ignoreLastRange;
    private final Integer confidence;
    private Long actualRange;
    private DateIndvCriteria.DateType dateType;

    public NLPForecast(long forecastRange, int ignoreLastRange, int confidence) {
        this.forecastRange = forecastRange;
        this.ignoreLastRange = ignoreLastRange;
        this.confidence = confidence;
    }

    public Long getForecastRange() {
        return forecastRange;
    }

    public Integer getIgnoreLastRange() {
        return ignoreLastRange;
    }

    public Integer getConfidence() {
        return confidence;
    }

    public Long getActualRange() {
        return actualRange;
    }

    public void setActualRange(long actualRange) {
        this.actualRange = actualRange;
    }

    public DateIndvCriteria.DateType getDateType() {
        return dateType;
    }

    public void setDateType(DateIndvCriteria.DateType dateType) {
        this.dateType = dateType;
    }
}
