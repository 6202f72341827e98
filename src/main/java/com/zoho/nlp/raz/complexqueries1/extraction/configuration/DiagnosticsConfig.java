/*
 * Holds the settings of a diagnostic analysis in mutable fields set one by one, and renders them
 * to JSON for ConceptConfiguration. toJSON writes a key only for a non-null field, so an unset
 * value is absent from the output rather than written as null. Enum values become strings, both
 * criteria become nested objects with column, function and values, and key influencers become an
 * array. explainBy and the KDA flag are kept for callers through getters, but toJSON does not
 * write them.
 */
package com.zoho.nlp.raz.complexqueries1.extraction.configuration;

import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainBy;
import com.zoho.nlp.insights.trace.stats.DiagnosticInsightsRequestType;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiagnosticsConfig implements ConceptConfiguration {

    private Direction direction;
    private DiagnosticInsightsRequestType diagnosticInsightsRequestType;
    private DiagnosticCriteria targetCriteria;
    private DiagnosticCriteria comparatorCriteria;
    private DiagnosticAnalysisType analysisType;
    /**
     * Stored as the caller's array; the getter hands back that same array, so changes made by
     * either side are shared.
     */
    private Criteria[] targetKeyInfluencers;

    private ExplainBy[] explainBy;
    /**
     * Defaults to true, so a config that never calls setKDAEnabled reports enabled; the setter can
     * store null, which isKDAEnabled returns as is, and unboxing that null would throw
     * NullPointerException.
     */
    private Boolean isKDAEnabled = true;

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public DiagnosticInsightsRequestType getDiagnosticInsightsRequestType() {
        return diagnosticInsightsRequestType;
    }

    public void setDiagnosticInsightsRequestType(DiagnosticInsightsRequestType diagnosticInsightsRequestType) {
        this.diagnosticInsightsRequestType = diagnosticInsightsRequestType;
    }

    public DiagnosticCriteria getTargetCriteria() {
        return targetCriteria;
    }

    public void setTargetCriteria(DiagnosticCriteria targetCriteria) {
        this.targetCriteria = targetCriteria;
    }

    public DiagnosticCriteria getComparatorCriteria() {
        return comparatorCriteria;
    }

    public void setComparatorCriteria(DiagnosticCriteria comparatorCriteria) {
        this.comparatorCriteria = comparatorCriteria;
    }

    public Criteria[] getTargetKeyInfluencers() {
        return targetKeyInfluencers;
    }

    public void setTargetKeyInfluencers(Criteria[] targetKeyInfluencers) {
        this.targetKeyInfluencers = targetKeyInfluencers;
    }

    public ExplainBy[] getExplainBy() {
        return explainBy;
    }

    public void setExplainBy(ExplainBy[] explainBy) {
        this.explainBy = explainBy;
    }

    public DiagnosticAnalysisType getAnalysisType() {
        return analysisType;
    }

    public void setAnalysisType(DiagnosticAnalysisType analysisType) {
        this.analysisType = analysisType;
    }

    public Boolean isKDAEnabled() {
        return isKDAEnabled;
    }

    public void setKDAEnabled(Boolean isKDAEnabled) {
        this.isKDAEnabled = isKDAEnabled;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject configJSON = new JSONObject();

        if (direction != null) {
            // Direction declares no toString, so the constant's name is written, e.g. POSITIVE
            // gives "direction":"POSITIVE".
            configJSON.put("direction", direction.toString());
        }

        if (diagnosticInsightsRequestType != null) {
            configJSON.put("diagnostic_insights_request_type", diagnosticInsightsRequestType.toString());
        }

        // The target is written with its display column name rather than any other column name.
        if (targetCriteria != null) {
            JSONObject targetCriteriaJSON = new JSONObject();
            targetCriteriaJSON.put("column_name", targetCriteria.getDisplayColumnName());
            // name() is called on the function without a check, so once a target is set its
            // getFunction must not return null or toJSON throws NullPointerException.
            targetCriteriaJSON.put("function", targetCriteria.getFunction().name());
            targetCriteriaJSON.put("criteria_values", targetCriteria.getCriteriaValues());
            configJSON.put("target_criteria", targetCriteriaJSON);
        }

        // Built the same way as the target, under the comparator_criteria key; the two objects
        // share one layout so that readers can treat them alike.
        if (comparatorCriteria != null) {
            JSONObject comparatorCriteriaJSON = new JSONObject();
            comparatorCriteriaJSON.put("column_name", comparatorCriteria.getDisplayColumnName());
            comparatorCriteriaJSON.put("function", comparatorCriteria.getFunction().name());
            comparatorCriteriaJSON.put("criteria_values", comparatorCriteria.getCriteriaValues());

            configJSON.put("comparator_criteria", comparatorCriteriaJSON);
        }

        // An empty influencer array still produces an empty target_key_influencers array; only a
        // null array omits the key.
        if (targetKeyInfluencers != null) {
            JSONArray targetKeyInfluencersJSONArray = new JSONArray();

            for (Criteria targetKeyInfluencer : targetKeyInfluencers) {
                JSONObject targetKeyInfluencerJSON = new JSONObject();
                // Each influencer keeps only its display column name and its values under
                // key_influencer_ names; unlike the two criteria above, its function is not
                // written. For example, an influencer on column Region becomes one object whose
                // key_influencer_column is Region.
                targetKeyInfluencerJSON.put("key_influencer_column", targetKeyInfluencer.getDisplayColumnName());
                targetKeyInfluencerJSON.put("key_influencer_data", targetKeyInfluencer.getCriteriaValues());
                targetKeyInfluencersJSONArray.put(targetKeyInfluencerJSON);
            }

            configJSON.put("target_key_influencers", targetKeyInfluencersJSONArray);
        }

        // Written by name, e.g. ONE_VS_OTHERS gives "analysis_type":"ONE_VS_OTHERS".
        if (analysisType != null) {
            configJSON.put("analysis_type", analysisType.toString());
        }

        return configJSON;
    }
}
