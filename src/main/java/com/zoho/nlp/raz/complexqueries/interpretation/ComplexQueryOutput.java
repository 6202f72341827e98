package com.zoho.nlp.raz.complexqueries.interpretation;

import com.zoho.nlp.raz.complexqueries.ComplexQueryType;
import com.zoho.nlp.visualization.narration.InsightData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer to a complex query: an html response, and the pictorial parts (one JSON, or an array
 * of typed parts) with the insight they were drawn from. Each part stays null until set.
 */
public class ComplexQueryOutput {

    private final ComplexQueryType complexQueryType;

    private String htmlResponse;

    private JSONObject pictorialJSON;

    private JSONArray pictorialJSONArray;

    private InsightData insightData;

    public ComplexQueryOutput(ComplexQueryType complexQueryType) {
        this.complexQueryType = complexQueryType;
    }

    public void setHtmlResponse(String htmlResponse) {
        this.htmlResponse = htmlResponse;
    }

    public void setPictorialJSON(JSONObject pictorialJSON) {
        this.pictorialJSON = pictorialJSON;
    }

    public void setPictorialJSONArray(JSONArray pictorialJSONArray) {
        this.pictorialJSONArray = pictorialJSONArray;
    }

    public void setInsightData(InsightData insightData) {
        this.insightData = insightData;
    }
}
