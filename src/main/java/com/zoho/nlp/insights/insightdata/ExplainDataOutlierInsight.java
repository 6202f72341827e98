/*
 * Holds the one outlier of a measure over time that the explanation is about, for the focused
 * value. It turns this into an InsightGroup filed directly under the explain-data category. The
 * constructor stores every argument and marks the insight diagnosable. getInsightGroup builds a
 * measure group with the OUTLIER subcategory and sets a fixed label and display name. Callers read
 * the measure, date dimension, single outlier and value back through the four getters.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.computationengine.Outliers;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.insights.timeseries.Outlier;

import java.util.logging.Logger;

/**
 * The one anomaly of a measure over a date dimension that falls on the explained date, for the
 * focused value. The outlier finder's whole result and its selected sides may ride along; the
 * explain-data flow passes them as null.
 */
public class ExplainDataOutlierInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(ExplainDataOutlierInsight.class.getName());

	private InsightMeasure measure;
	private InsightDimension nonDateDimension;
	private InsightDimension dateDimension;
	private Outliers outliers;
	private Outlier[] lowerOutliers;
	private Outlier[] upperOutliers;
	private InsightCriteria targetCriteria;
	/**
	 * The single outlier the narration reads through getOutlier, as opposed to the full outlier
	 * arrays above.
	 */
	private Outlier outlier;
	/**
	 * The focused category value, returned by getCriteriaValue.
	 */
	private String criteriaValue;

	/**
	 * The outlier arrays and the Outliers result may be null, since the class comment says the
	 * explain-data flow passes them that way. The constructor accepts null for them without
	 * checks.
	 */
	public ExplainDataOutlierInsight(InsightMeta insightMeta, InsightMeasure measure, InsightDimension nonDateDimension, InsightDimension dateDimension,
			Outliers outliers, Outlier[] lowerOutliers, Outlier[] upperOutliers, InsightCriteria targetCriteria, Outlier outlier, String criteriaValue,
			InsightsOverallConfiguration insightsOverallConfiguration) {
		// true marks the explain-data outlier as diagnosable.
		super(insightMeta, insightsOverallConfiguration, true);
		this.measure = measure;
		this.nonDateDimension = nonDateDimension;
		this.dateDimension = dateDimension;
		this.outliers = outliers;
		this.lowerOutliers = lowerOutliers;
		this.upperOutliers = upperOutliers;
		this.targetCriteria = targetCriteria;
		this.outlier = outlier;
		this.criteriaValue = criteriaValue;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// The group is built here with the explain-data category label. ExplainDataID subclasses
		// instead relabel another insight's group. The cast throws ClassCastException if the
		// configuration is not a DescriptiveIOConf.
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(measure, "EXPLAINDATA_INSIGHT_CATEGORY", "OUTLIER",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		// The fixed label and display name override whatever the engine set on the measure group.
		insightGroup.setInsightLabel("EXPLAINDATA_OUTLIER_SC");
		insightGroup.setDisplayName("Outliers");
		return insightGroup;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public InsightDimension getDateDimension() {
		return dateDimension;
	}

	public Outlier getOutlier() {
		return outlier;
	}

	public String getCriteriaValue() {
		return criteriaValue;
	}

}
