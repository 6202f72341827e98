/*
 * Result holder for a general-analysis query. The constructor passes the ComputationResult on to
 * ComplexQueryData, and every other field stays null until its setter is called, so a consumer
 * must be ready for any of them to be missing. The holder keeps its own criteria array next to a
 * ComplexQueryMeta that carries criteria of its own, and setting one never updates the other.
 */
package com.zoho.nlp.raz.complexqueries.computation;

import com.zoho.nlp.computationengine.ComputationResult;
import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.insights.DescriptiveInsights;
import com.zoho.nlp.raz.complexqueries.ComplexQueryMeta;

import org.json.JSONObject;

public class GeneralAnalysisQueryData extends ComplexQueryData {

    private DescriptiveInsights descriptiveInsights;
    /**
     * org.json object kept by reference; changes made to it after setJsonObject show through
     * getJsonObject.
     */
    private JSONObject jsonObject;
    private Measure measure;
    private Dimension dateDimension;
    private Dimension categoryDimension;
    /**
     * C-style array declaration, the same type as Criteria[]; null until setCriteria is called.
     */
    private Criteria criteria[];
    /**
     * Criteria type for the date filter, stored apart from the criteria array, so the two can
     * disagree if they are set separately.
     */
    private CriteriaType dateCriteriaType;
    private ComplexQueryMeta complexQueryMeta;

    public GeneralAnalysisQueryData(ComputationResult computationResult) {
        super(computationResult);
    }

    public Measure getMeasure() {
        return measure;
    }

    public void setMeasure(Measure measure) {
        this.measure = measure;
    }

    public Dimension getDateDimension() {
        return dateDimension;
    }

    public void setDateDimension(Dimension dateDimension) {
        this.dateDimension = dateDimension;
    }

    public Dimension getCategoryDimension() {
        return categoryDimension;
    }

    public void setCategoryDimension(Dimension categoryDimension) {
        this.categoryDimension = categoryDimension;
    }

    public Criteria[] getCriteria() {
        return criteria;
    }

    public void setCriteria(Criteria[] criteria) {
        this.criteria = criteria;
    }

    public CriteriaType getDateCriteriaType() {
        return dateCriteriaType;
    }

    public void setDateCriteriaType(CriteriaType dateCriteriaType) {
        this.dateCriteriaType = dateCriteriaType;
    }

    public ComplexQueryMeta getComplexQueryMeta() {
        return complexQueryMeta;
    }

    public void setComplexQueryMeta(ComplexQueryMeta complexQueryMeta) {
        this.complexQueryMeta = complexQueryMeta;
    }

    public DescriptiveInsights getDescriptiveInsights() {
        return descriptiveInsights;
    }

    public void setDescriptiveInsights(DescriptiveInsights descriptiveInsights) {
        this.descriptiveInsights = descriptiveInsights;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
