/*
 * Holds the values of one key-influencer insight for a measure: target date and key influencer
 * dimensions and values, deviation, difference and impact figures, a causal effect value and an
 * overall average. All of these are final and set by the constructor. Only the optional start and
 * end dates are set later. getInsightGroup derives the narration group from the measure and the
 * key influencer value.
 */
package com.zoho.nlp.insights.diagnostic.insightdata;

import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

public class KeyInfDevOverAverageInsight extends DiagnosticID {
    private final InsightMeasure measure;
    private final InsightDimension targetDateDimension;
    private final InsightDimension keyInfDimension;
    private final double causalEffectValue;
    private final String targetDate;
    private final String keyInfValue;
    /**
     * Deviation, difference and impact values are held as Strings and returned exactly as given;
     * only causalEffectValue and the overall average are numeric.
     */
    private final String impactPercentage;
    private final String diffVal;
    private final String keyInfDeviation;
    private final String overallDeviation;
    private final double overallAverageExcludingTargetDate;
    /**
     * startDate and endDate are not constructor arguments. They stay null until their setters are
     * called and are the only fields that can change after construction.
     */
    private String startDate;
    private String endDate;        
    
    /**
     * The String arguments are positional and share one type, so swapping neighbours such as
     * keyInfDeviation and overallDeviation, or diffVal and impactPercentage, still compiles. The
     * argument order also differs from the field order.
     */
    public KeyInfDevOverAverageInsight(InsightMeasure measure, InsightDimension targetDateDimension, InsightDimension keyInfDimension, String keyInfDeviation, String overallDeviation, String targetDate, String keyInfValue, String diffVal, String impactPercentage, double causalEffectValue, double overallAverageExcludingTargetDate, DiagnosticIOConf insightsOverallConfiguration) {
        super(insightsOverallConfiguration);
        this.measure = measure;
        this.targetDateDimension = targetDateDimension;
        this.keyInfDimension = keyInfDimension;
        this.keyInfDeviation = keyInfDeviation;
        this.overallDeviation = overallDeviation;
        this.targetDate = targetDate;
        this.keyInfValue = keyInfValue;
        this.impactPercentage = impactPercentage;
        this.causalEffectValue = causalEffectValue;
        this.diffVal = diffVal;
        this.overallAverageExcludingTargetDate = overallAverageExcludingTargetDate;
    }

    /**
     * @return the keyInfDeviation
     */
    public String getKeyInfDeviation() {
        return keyInfDeviation;
    }

    /**
     * @return the overallDeviation
     */
    public String getOverallDeviation() {
        return overallDeviation;
    }

    /**
     * @return the measure
     */
    public InsightMeasure getMeasure() {
        return measure;
    }

    /**
     * @return the targetDateDimension
     */
    public InsightDimension getTargetDateDimension() {
        return targetDateDimension;
    }

    /**
     * @return the keyInfDimension
     */
    public InsightDimension getKeyInfDimension() {
        return keyInfDimension;
    }

    /**
     * @return the causalEffectValue
     */
    public double getCausalEffectValue() {
        return causalEffectValue;
    }

    /**
     * @return the targetDate
     */
    public String getTargetDate() {
        return targetDate;
    }

    /**
     * @return the keyInfValue
     */
    public String getKeyInfValue() {
        return keyInfValue;
    }

    /**
     * @return the impactPercentage
     */
    public String getImpactPercentage() {
        return impactPercentage;
    }

    /**
     * @return the diffVal
     */
    public String getDiffVal() {
        return diffVal;
    }

    /**
     * @return the overallAverageExcludingTargetDate
     */
    public double getOverallAverageExcludingTargetDate() {
        return overallAverageExcludingTargetDate;
    }

    /**
     * @return the startDate
     */
    public String getStartDate() {
        return startDate;
    }

    /**
     * @param startDate the startDate to set
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * @return the endDate
     */
    public String getEndDate() {
        return endDate;
    }

    /**
     * @param endDate the endDate to set
     */
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    @Override
    public InsightGroup getInsightGroup() {
        // Uses the same category, comparison type and inputs as ExtremeValuesInsight, so both
        // insight types built for the same measure and key influencer value pass identical
        // arguments to the narration engine. The dimensions, dates and figures here do not affect
        // the group.
        InsightGroup insightGroup = new InsightsNarrationEngine().getKeyInfGroup(this.measure, "KEY_INFLUENCER_INSIGHT_CATEGORY", "MEASURE_COMPARISION", keyInfValue, (DiagnosticIOConf)getInsightsOverallConfiguration());
        return insightGroup;
    }
}
