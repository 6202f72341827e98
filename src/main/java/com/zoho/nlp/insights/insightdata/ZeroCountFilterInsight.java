/*
 * Immutable record of one diagnostic finding about a measure on a target date compared with a
 * previous date, together with the key-influencing dimension value behind it. Every field is final
 * and set once by the constructor, and the getters only return them. getInsightGroup hands the
 * measure and the key-influencer value to the narration engine to build the group used to present
 * the finding.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

public class ZeroCountFilterInsight extends DiagnosticID {
    private final InsightMeasure measure;
    private final InsightDimension targetDateDimension;
    private final InsightDimension keyInfDimension;
    private final InsightMeasure targetKeyInfMeasure;
    /**
     * These values are kept as the strings passed in, and nothing here parses or checks them.
     */
    private final String targetValue;
    private final String overallValue;
    private final String pctOfOverall;
    private final String changeType;
    private final String targetDate;
    private final String prevDate;
    private final String keyInfValue;
    /**
     * This is a primitive double, so unlike the other values it can never be null.
     */
    private final double causalEffectValue;


    /**
     * Parameter order differs from field order: targetKeyInfMeasure comes second and the
     * configuration comes before causalEffectValue, so positional calls must follow this
     * signature.
     */
    public ZeroCountFilterInsight(InsightMeasure measure, InsightMeasure targetKeyInfMeasure, InsightDimension targetDateDimension, InsightDimension keyInfDimension, String targetValue, String overallValue, String pctOfOverall, String changeType, String targetDate, String prevDate, String keyInfValue, DiagnosticIOConf insightsOverallConfiguration, double causalEffectValue) {
        super(insightsOverallConfiguration);
        this.measure = measure;
        this.targetDateDimension = targetDateDimension;
        this.keyInfDimension = keyInfDimension;
        this.targetKeyInfMeasure = targetKeyInfMeasure;
        this.targetValue = targetValue;
        this.overallValue = overallValue;
        this.pctOfOverall = pctOfOverall;
        this.changeType = changeType;
        this.targetDate = targetDate;
        this.keyInfValue = keyInfValue;
        this.prevDate = prevDate;
        this.causalEffectValue = causalEffectValue;
    }

    public double getCausalEffectValue() {
        return causalEffectValue;
    }

    public InsightMeasure getTargetKeyInfMeasure() {
        return targetKeyInfMeasure;
    }

    public InsightMeasure getMeasure() {
        return measure;
    }

    public InsightDimension getTargetDateDimension() {
        return targetDateDimension;
    }

    public InsightDimension getKeyInfDimension() {
        return keyInfDimension;
    }

    public String getTargetDate() {
        return targetDate;
    }

    public String getKeyInfValue() {   return keyInfValue; }

    public String getTargetValue() {
        return targetValue;
    }

    public String getOverallValue() {
        return overallValue;
    }

    public String getPctOfOverall() {
        return pctOfOverall;
    }

    public String getChangeType() {
        return changeType;
    }

    @Override
    public InsightGroup getInsightGroup() {
        // The group is keyed by measure and keyInfValue only, and targetKeyInfMeasure and the
        // dates are not passed. The configuration is cast back to DiagnosticIOConf, the type the
        // constructor takes.
        InsightGroup insightGroup = new InsightsNarrationEngine().getKeyInfGroup(measure, "MISSING_DATA_KEY_INF_INSIGHT_CATEGORY","MEASURE_COMPARISION",keyInfValue, (DiagnosticIOConf) getInsightsOverallConfiguration());
        return insightGroup;
    }

    public String getPrevDate() {
        return prevDate;
    }
}
