/*
 * Carries the settings for an insights request: a priority, a language, a view type and an
 * optional focus measure and criteria, all fixed at construction, plus a report meta attached
 * afterwards. toJSON always writes verbosity, language and view_type, and adds the focus entries
 * only when they are present. reportMeta is held for getReportMeta but is not written.
 */
package com.zoho.nlp.raz.complexqueries1.extraction.configuration;

import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.group.InsightPriority;
import com.zoho.nlp.machinetranslation.langdetect.Language;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsightsConfig implements ConceptConfiguration {

    private final InsightPriority insightPriority;
    private final Language language;
    private final VIEW_TYPE viewType;
    private final Measure focussedMeasure;
    /**
     * Stored as the caller's array and returned as the same array by getFocussedCriteria, so later
     * changes by either side are shared.
     */
    private final Criteria[] focussedCriteria;

    /**
     * The only mutable field; callers attach it after construction through setReportMeta.
     */
    private InsightMeta reportMeta;

    public enum VIEW_TYPE{
        DESCRIPTIVE, VISUAL
    }

    public InsightsConfig(InsightPriority insightPriority, Language language, VIEW_TYPE viewType, Measure focussedMeasure, Criteria[] focussedCriteria) {
        this.insightPriority = insightPriority;
        this.language = language;
        this.viewType = viewType;
        this.focussedMeasure = focussedMeasure;
        this.focussedCriteria = focussedCriteria;
    }

    public void setReportMeta(InsightMeta reportMeta) {
        this.reportMeta = reportMeta;
    }

    public InsightPriority getInsightPriority() {
        return insightPriority;
    }

    public Language getLanguage() {
        return language;
    }

    public VIEW_TYPE getViewType() {
        return viewType;
    }

    public Measure getFocussedMeasure() {
        return focussedMeasure;
    }

    public Criteria[] getFocussedCriteria() {
        return focussedCriteria;
    }

    public InsightMeta getReportMeta() {
        return reportMeta;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        // The priority goes out under the key verbosity. These three fields are dereferenced
        // without a check, so a null priority, language or view type makes toJSON throw
        // NullPointerException.
        jsonObject.put("verbosity", insightPriority.name());
        jsonObject.put("language", language.name());
        jsonObject.put("view_type", viewType.name());

        if (focussedMeasure != null) {
            JSONObject measureJSON = new JSONObject();
            measureJSON.put("column_name", focussedMeasure.getDisplayColumnName());
            // Only column and function are written for the measure; name() here needs a non-null
            // getFunction result.
            measureJSON.put("function", focussedMeasure.getFunction().name());
            jsonObject.put("focussed_measure", measureJSON);
        }

        if (focussedCriteria != null) {
            JSONArray criteriaJSONArray = new JSONArray();

            for (Criteria criteria : focussedCriteria) {
                JSONObject criteriaJSON = new JSONObject();
                criteriaJSON.put("column_name", criteria.getDisplayColumnName());
                criteriaJSON.put("function", criteria.getFunction().name());
                // The criteria values go under target_value here, whereas DiagnosticsConfig writes
                // the same data as criteria_values.
                criteriaJSON.put("target_value", criteria.getCriteriaValues());
                criteriaJSONArray.put(criteriaJSON);
            }

            jsonObject.put("focussed_criteria", criteriaJSONArray);
        }

        return jsonObject;
    }
}
