/*
 * Holds the lower and upper outliers of a measure over time for one category value and turns them
 * into an InsightGroup for narration. The constructor stores the dimensions, the value and the
 * Outliers result, and marks the insight diagnosable. getInsightGroup builds a criteria group from
 * the value, the sorted category values in the DescriptiveIOConf and the non-date dimension, under
 * the OUTLIER subcategory. It then sets a fixed label and display name.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.computationengine.Outliers;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.logging.Logger;

/**
 * The lower and upper anomalies of a measure over a date dimension for one value of a category.
 */
public class CriteriaTSOutlierInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(CriteriaTSOutlierInsight.class.getName());

	private InsightMeasure measure;
	private InsightDimension nonDateDimension;
	private InsightDimension dateDimension;
	private String criteriaValue;
	private Outliers outliers;

	public CriteriaTSOutlierInsight(InsightMeta insightMeta, InsightMeasure measure, InsightDimension nonDateDimension, InsightDimension dateDimension, String criteriaValue, Outliers outliers, InsightsOverallConfiguration insightsOverallConfiguration) {
		// true marks this insight diagnosable, as for the other time-series criteria insights in
		// this package.
		super(insightMeta, insightsOverallConfiguration, true);
		this.measure = measure;
		this.nonDateDimension = nonDateDimension;
		this.dateDimension = dateDimension;
		this.criteriaValue = criteriaValue;
		this.outliers = outliers;
	}

	@Override
	public InsightGroup getInsightGroup() {
		DescriptiveIOConf descriptiveIOConf = (DescriptiveIOConf) getInsightsOverallConfiguration();
		// The cast fails with ClassCastException if the configuration is not a DescriptiveIOConf.
		// Only the non-date dimension is passed; the date dimension and the Outliers object do not
		// affect grouping and are read back through the getters.
		InsightGroup insightGroup = new InsightsNarrationEngine().getCriteriaInsightGroup2(criteriaValue, descriptiveIOConf.getSortedCategoryValues(),
				measure, nonDateDimension, getInsightMeta(), "CRITERIA_INSIGHT_CATEGORY", "OUTLIER", descriptiveIOConf);
		// The label set after creation overrides the engine's, so every criteria outlier insight
		// shares this one label.
		insightGroup.setInsightLabel("INSIGHT_OUTLIER_CASE3_SC");
		insightGroup.setDisplayName("Outliers");
		return insightGroup;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public InsightDimension getNonDateDimension() {
		return nonDateDimension;
	}

	public InsightDimension getDateDimension() {
		return dateDimension;
	}

	public String getCriteriaValue() {
		return criteriaValue;
	}

	public Outliers getOutliers() {
		return outliers;
	}

}
