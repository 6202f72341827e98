/*
 * Carries the outcome of checking a value against a threshold: the passed value, fixed at
 * construction, plus an optional threshold, actual value and percentage increase, each null until
 * set. getThresholdInfo turns whichever are set into localized label: value lines. Each label
 * comes from a narration template chosen by workspace, language and sub category.
 */
package com.zoho.nlp.insights.threshold;

import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.configuration.InsightConfiguration;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.xml.InsightNarrationTemplatesHandler;
import com.zoho.nlp.machinetranslation.langdetect.Language;

import java.util.ArrayList;

public class ThresholdResult {

    private final String passedValue;

    private Double thresholdValue;

    private Numeric actualValue;

    private Numeric pctIncrease;

    /**
     * A null marks an optional part as not computed, and getThresholdInfo skips any part that
     * stays null.
     */
    public ThresholdResult(String passedValue) {
        this.passedValue = passedValue;
        this.thresholdValue = null;
        this.actualValue = null;
        this.pctIncrease = null;
    }

    public String getPassedValue() {
        return passedValue;
    }

    public Double getThresholdValue() {
        return thresholdValue;
    }

    public void setThresholdValue(Double thresholdValue) {
        this.thresholdValue = thresholdValue;
    }

    public Numeric getActualValue() {
        return actualValue;
    }

    public void setActualValue(Numeric actualValue) {
        this.actualValue = actualValue;
    }

    public Numeric getPctIncrease() {
        return pctIncrease;
    }

    public void setPctIncrease(Numeric pctIncrease) {
        this.pctIncrease = pctIncrease;
    }

    /**
     * Lines come in the fixed order threshold, actual, increase, so the array has zero to three
     * entries; with only the actual value set, index 0 is the actual line.
     */
    public String[] getThresholdInfo(InsightConfiguration insightConfiguration) {

        ArrayList<String> info = new ArrayList<String>();

        String category = "INSIGHT_THRESHOLD_ALTTOKEN_CAT";
        String subCategory = null;
        String workspace = insightConfiguration.getWorkspaceName();
        Language lang = insightConfiguration.getLanguage();
        String countryCode = insightConfiguration.getCountryCode();

        if (this.thresholdValue != null) {
            subCategory = "INSIGHT_THRESHOLD_VALUE_SC";
            // The template lookup's result is dereferenced at once, so a template must exist for
            // each sub category in the workspace and language.
            String thresholdValueString = InsightNarrationTemplatesHandler.getInsightTemplate(workspace, lang, category,
                    subCategory, null).getTemplate();
            StringBuilder sb = new StringBuilder();
            // The threshold is printed raw via String.valueOf, so 50 appears as 50.0 whatever the
            // locale.
            sb.append(thresholdValueString).append(": ").append(String.valueOf(this.thresholdValue));
            info.add(sb.toString());
        }

        if (this.actualValue != null) {
            subCategory = "INSIGHT_THRESHOLD_ACTUAL_SC";
            String actualValueString = InsightNarrationTemplatesHandler.getInsightTemplate(workspace, lang, category,
                    subCategory, null).getTemplate();
            StringBuilder sb = new StringBuilder();
            sb.append(actualValueString).append(": ").append(String.valueOf(this.actualValue.toDouble()));
            info.add(sb.toString());
        }

        if (this.pctIncrease != null) {
            subCategory = "INSIGHT_THRESHOLD_INCREASE_SC";
            String pctIncreaseString = InsightNarrationTemplatesHandler
                    .getInsightTemplate(workspace, lang, category, subCategory, null).getTemplate();
            // Unlike the two raw values above, the increase is narrated with the language and
            // country code, and showSign is turned on for this figure.
            PercentFormat pc = new PercentFormat();
            pc.setShowSign(true);
            StringBuilder sb = new StringBuilder();
            sb.append(pctIncreaseString).append(": ")
                    .append(InsightNarrator.getNumValNarration(this.pctIncrease, pc, lang, countryCode));
            info.add(sb.toString());
        }

        return info.toArray(new String[info.size()]);
    }
}
