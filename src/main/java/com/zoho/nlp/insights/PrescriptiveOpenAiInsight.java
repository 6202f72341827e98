/*
 * Attaches an optional JSON object of prescriptive results to PrescriptiveID and passes the
 * configuration to the parent. getOpenAiInsights returns the stored object, and getInsightGroup
 * always returns null.
 */
package com.zoho.nlp.insights;

import com.zoho.nlp.insights.configuration.InsightsOverallConf;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.insightdata.PrescriptiveID;

import org.json.JSONObject;

public class PrescriptiveOpenAiInsight extends PrescriptiveID{
    private JSONObject openAiInsights;
    /**
     * This constructor leaves the JSON field null, so getOpenAiInsights returns null for objects
     * built with it.
     */
    public PrescriptiveOpenAiInsight(InsightsOverallConf insightsOverallConfiguration){
        super(insightsOverallConfiguration);
    }
    public PrescriptiveOpenAiInsight(InsightsOverallConf insightsOverallConfiguration, JSONObject openAiInsights){
        super(insightsOverallConfiguration);
        this.openAiInsights = openAiInsights;
    }
    @Override
    public InsightGroup getInsightGroup() {
        return null;
    }
    public JSONObject getOpenAiInsights(){
        return this.openAiInsights;
    }
}
