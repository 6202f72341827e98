/*
 * Holds one extreme-values diagnostic result: a measure, a key influencer column and value, a date
 * dimension, the computed extreme values and a direction of change, each set only by the
 * constructor. getInsightGroup builds the narration group for the insight from the measure and the
 * key influencer value alone.
 */
package com.zoho.nlp.insights.diagnostic.insightdata;

import com.zoho.nlp.computationengine.ExtremeValues;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.logging.Logger;

public class ExtremeValuesInsight extends DiagnosticID {
    
    private static final Logger LOGGER = Logger.getLogger(ExtremeValuesInsight.class.getName());
    private ExtremeValues extremeValues;
    private InsightMeasure measure;
    private InsightDimension decendentDataCol;
    private String keyInfValue;
    private DiagnosticEntities.Change intent;
    private InsightColumn keyInfCol;

    /**
     * The dateDimension argument is stored as decendentDataCol and change as intent, so the
     * getters read those values under those names.
     */
    public ExtremeValuesInsight(InsightMeasure measure, InsightColumn keyInfCol, InsightDimension dateDimension,
                                ExtremeValues extremeValues, DiagnosticEntities.Change change, String keyInfValue
           , DiagnosticIOConf insightsOverallConfiguration
    ) {
        super(insightsOverallConfiguration);
        this.measure = measure;
        this.extremeValues = extremeValues;
        this.decendentDataCol = dateDimension;
        this.keyInfCol = keyInfCol;
        this.keyInfValue = keyInfValue;
        this.intent = change;
    }

    @Override
    public InsightGroup getInsightGroup() {
        // A new narration engine is created on every call, so the group is rebuilt each time
        // rather than cached. keyInfCol, the date dimension and the extreme values play no part in
        // it. The configuration is cast back to DiagnosticIOConf, the type the constructor takes.
        InsightGroup insightGroup = new InsightsNarrationEngine().getKeyInfGroup(this.measure, "KEY_INFLUENCER_INSIGHT_CATEGORY", "MEASURE_COMPARISION", keyInfValue, (DiagnosticIOConf)getInsightsOverallConfiguration());
        return insightGroup;
    }

    /**
     * @return the extremeValues
     */
    public ExtremeValues getExtremeValues() {
        return extremeValues;
    }

    /**
     * @return the keyInfCol
     */
    public InsightColumn getKeyInfCol() {
        return keyInfCol;
    }

    /**
     * @return the intent
     */
    public DiagnosticEntities.Change getIntent() {
        return intent;
    }

    /**
     * @return the decendentDataCol
     */
    public InsightDimension getDecendentDataCol() {
        return decendentDataCol;
    }

    /**
     * @return the measure
     */
    public InsightMeasure getMeasure() {
        return measure;
    }

    /**
     * @return the keyInfValue
     */
    public String getKeyInfValue() {
        return keyInfValue;
    }

}
