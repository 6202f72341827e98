/*
 * Holds an Outliers result for a measure over a date dimension and files it under the date
 * category with the OUTLIER subtype. The constructor passes the meta and configuration to the
 * superclass with the flag true and stores the rest. getInsightGroup builds a new group on each
 * call, then sets the outlier narration label and the display name.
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
 * The lower and upper anomalies of a measure over a date dimension.
 */
public class TimeSeriesOutliersInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(TimeSeriesOutliersInsight.class.getName());

	private InsightMeasure measure;
	private Outliers outliers;
	private InsightDimension dateDimension;

	/**
	 * The configuration is declared as the base type, but getInsightGroup casts it to
	 * DescriptiveIOConf. It must be of that type, or the cast throws at grouping time.
	 */
	public TimeSeriesOutliersInsight(InsightMeta insightMeta, InsightMeasure measure, Outliers outliers, InsightDimension dateDimension, InsightsOverallConfiguration insightsOverallConfiguration) {
		super(insightMeta, insightsOverallConfiguration, true);
		this.measure = measure;
		this.outliers = outliers;
		this.dateDimension = dateDimension;
	}

	@Override
	public InsightGroup getInsightGroup() {
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(measure, "DATE_INSIGHT_CATEGORY", "OUTLIER",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		// The label is the same fixed key whatever the outliers hold, for example whether they
		// include only lower anomalies or only upper ones.
		insightGroup.setInsightLabel("INSIGHT_OUTLIER_CASE3_SC");
		insightGroup.setDisplayName("Outliers");
		return insightGroup;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public Outliers getOutliers() {
		return outliers;
	}

	public InsightDimension getDateDimension() {
		return dateDimension;
	}

}
