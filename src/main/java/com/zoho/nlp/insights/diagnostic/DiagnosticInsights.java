/*
 * Holds the result of a diagnostic run. The DiagnosticID array and explainability go to the
 * Insights superclass, while confidence level, overall configuration and a separate data array are
 * filled through setters. getInsightInStr flattens the JSON held in insightJSONObj into
 * dot-separated text.
 */
package com.zoho.nlp.insights.diagnostic;

import com.zoho.nlp.insights.Insights;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticOverallConfiguration;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.group.InsightGroup;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiagnosticInsights extends Insights {

  private InsightGroup group;
  private JSONObject insightJSONObj;
  private DiagnosticID[] diagnosticInsightData;
  private ConfidenceLevel confidenceLevel;
  private DiagnosticModelExplainability diagnosticModelExplainability;
  private DiagnosticOverallConfiguration diagnosticInsightConfiguration;
  
  public DiagnosticInsights(DiagnosticID[] diagnosticInsightData,
      DiagnosticModelExplainability diagnosticModelExplainability) {
    // The data goes only to the superclass; getDiagnosticInsightData reads a separate field that
    // stays null until setDiagnosticInsightData runs.
    super(diagnosticInsightData, diagnosticModelExplainability);
    this.diagnosticModelExplainability = diagnosticModelExplainability;
  }

  public void setDiagnosticInsightData(DiagnosticID[] diagnosticInsightData) {
    this.diagnosticInsightData = diagnosticInsightData;
  }
  
  public void setDiagnosticInsightConfiguration(DiagnosticOverallConfiguration diagnosticInsightConfiguration) {
    this.diagnosticInsightConfiguration = diagnosticInsightConfiguration;
  }

  public ConfidenceLevel getConfidenceLevel() {
    return confidenceLevel;
  }

  public void setConfidenceLevel(ConfidenceLevel confidenceLevel) {
    this.confidenceLevel = confidenceLevel;
  }

  public JSONObject getInsight() {
    return insightJSONObj;
  }
  
  public DiagnosticID[] getDiagnosticInsightData() {
    return diagnosticInsightData;
  }

  public InsightGroup getGroup() {
    return group;
  }
  
  /**
   * Appends each insightval entry's token and adds a dot after any entry once the text so far is
   * non-empty. Tokens A then B give A.B. An entry with no token that follows A still adds a dot,
   * giving A.., while leading entries without tokens add nothing.
   */
  public String getInsightInStr() {
    StringBuilder insightstrBuilder = new StringBuilder();
    JSONArray insightValJSONArr = insightJSONObj.getJSONArray("insightval");
    if (insightValJSONArr != null) {
      for (int i = 0; i < insightValJSONArr.length(); i++) {
        JSONObject insightJSON = insightValJSONArr.getJSONObject(i);
        if (insightJSON.has("token")) {
          String token = insightJSON.getString("token");
          if (token != null) {
            insightstrBuilder.append(token);
          }
        }
        if (insightstrBuilder.length() > 0) {
          insightstrBuilder.append(".");
        }
      }
    }
    return insightstrBuilder.toString();
  }

  public DiagnosticModelExplainability getDiagnosticModelExplainability() {
    return diagnosticModelExplainability;
  }
  
}
