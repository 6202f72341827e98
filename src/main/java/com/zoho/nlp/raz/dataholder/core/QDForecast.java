/*
 * Holds the parts of a question that a forecast is built from, with getters and setters and no
 * logic of its own. The constructor fixes the entity type and the starting state, and every setter
 * stores the reference it is given, without copying it. The three entity arrays stay null until
 * their setters run.
 */
package com.zoho.nlp.raz.dataholder.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.translation.translator.forecast.ForeCastDateCriteria;

import java.util.ArrayList;

/**
 * A forecast asked for in the question: the measures to forecast, the date criteria and date
 * functions of the question, the future dates found in them, and whether the forecast is still
 * considered.
 */
public class QDForecast extends QDEntityInfo {

    @JsonProperty("fme")
    private QDEntityInfo[] measureEntityInfoArr;

    @JsonProperty("fdc")
    private QDEntityInfo[] dateCriteriaEntityInfoArr;

    @JsonProperty("fdf")
    private QDEntityInfo[] dateFunctionEntityInfoArr;

    /**
     * Starts as an empty list, but the setter can replace it with null or with a list the caller
     * still changes.
     */
    @JsonProperty("ffd")
    private ArrayList<ForeCastDateCriteria> extractedFutureDatesArr;

    /**
     * Starts as TRUE, so a new forecast counts as considered until setIsConsidered is called with
     * FALSE.
     */
    @JsonProperty("fic")
    private Boolean isConsidered;

    /**
     * Entity type FORECAST, considered, with no future dates yet.
     */
    public QDForecast() {
        super.setEntityType(RAZQDEntityType.FORECAST);
        this.extractedFutureDatesArr = new ArrayList<>();
        this.isConsidered = Boolean.TRUE;
    }

    public QDEntityInfo[] getMeasureEntityInfoArr() {
        return measureEntityInfoArr;
    }

    public void setMeasureEntityInfoArr(QDEntityInfo[] measureEntityInfoArr) {
        this.measureEntityInfoArr = measureEntityInfoArr;
    }

    public QDEntityInfo[] getDateCriteriaEntityInfoArr() {
        return dateCriteriaEntityInfoArr;
    }

    public void setDateCriteriaEntityInfoArr(QDEntityInfo[] dateCriteriaEntityInfoArr) {
        this.dateCriteriaEntityInfoArr = dateCriteriaEntityInfoArr;
    }

    public void setDateFunctionEntityInfoArr(QDEntityInfo[] dateFunctionEntityInfoArr) {
        this.dateFunctionEntityInfoArr = dateFunctionEntityInfoArr;
    }

    public ArrayList<ForeCastDateCriteria> getExtractedFutureDatesArr() {
        return extractedFutureDatesArr;
    }

    public void setExtractedFutureDatesArr(ArrayList<ForeCastDateCriteria> extractedFutureDatesArr) {
        this.extractedFutureDatesArr = extractedFutureDatesArr;
    }

    /**
     * Can return null after setIsConsidered(null), so compare it with Boolean.TRUE rather than
     * unboxing it.
     */
    public Boolean getIsConsidered() {
        return isConsidered;
    }

    public void setIsConsidered(Boolean isConsidered) {
        this.isConsidered = isConsidered;
    }
}
