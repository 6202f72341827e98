/*
 * Result holder for an outlier query. One constructor takes per-category outliers and the other
 * takes plain outliers, and both hand their argument to ComplexQueryData. The measure and date
 * dimension are final and fixed at construction. The category dimension, criteria, date criteria
 * type and descriptive insights are null until their setters run.
 */
package com.zoho.nlp.raz.complexqueries.computation;

import com.zoho.nlp.computationengine.CategoryOutliers;
import com.zoho.nlp.computationengine.Outliers;
import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.insights.DescriptiveInsights;

public class OutlierQueryData extends ComplexQueryData {
    private final Measure measure;
    private final Dimension dateDimension;
    /**
     * Not final, unlike measure and dateDimension, so it can be set or replaced after
     * construction.
     */
    private Dimension categoryDimension;
    private Criteria[] criteria;
    private CriteriaType dateCriteriaType;
    private DescriptiveInsights descriptiveInsights;

    public CriteriaType getDateCriteriaType() {
        return dateCriteriaType;
    }

    public void setDateCriteriaType(CriteriaType dateCriteriaType) {
        this.dateCriteriaType = dateCriteriaType;
    }

    public Criteria[] getCriteria() {
        return criteria;
    }

    public void setCriteria(Criteria[] criteria) {
        this.criteria = criteria;
    }

    /**
     * Overload for category-level outliers; Java picks between the two constructors by the
     * argument's static type.
     */
    public OutlierQueryData(CategoryOutliers outliers, Measure measure, Dimension dateDimension) {
        super(outliers);
        this.measure = measure;
        this.dateDimension = dateDimension;
    }

    /**
     * Overload for plain outliers; it stores the measure and date dimension the same way as the
     * category overload.
     */
    public OutlierQueryData(Outliers outliers, Measure measure, Dimension dateDimension) {
        super(outliers);
        this.measure = measure;
        this.dateDimension = dateDimension;
    }

    public DescriptiveInsights getDescriptiveInsights() {
        return descriptiveInsights;
    }

    public void setDescriptiveInsights(DescriptiveInsights descriptiveInsights) {
        this.descriptiveInsights = descriptiveInsights;
    }

    public Measure getMeasure() {
        return measure;
    }

    public Dimension getDateDimension() {
        return dateDimension;
    }

    public Dimension getCategoryDimension() {
        return categoryDimension;
    }

    public void setCategoryDimension(Dimension categoryDimension) {
        this.categoryDimension = categoryDimension;
    }



}
