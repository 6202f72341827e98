/*
 * Holds the trend of a measure over time for one category value and turns it into an InsightGroup
 * for narration. The constructor stores the measure, both dimensions, the value and the Trend, and
 * marks the insight diagnosable. getInsightGroup builds a criteria group under the TREND
 * subcategory from the value, the configuration's sorted category values and the non-date
 * dimension. Unlike its criteria siblings, it takes its label from the stored Trend instead of a
 * fixed string.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.computationengine.Trend;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.logging.Logger;

/**
 * The trend of a measure for one value of a category.
 */
public class CriteriaTimeSeriesTrendInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(CriteriaTimeSeriesTrendInsight.class.getName());

	private InsightMeasure measure;
	private InsightDimension nonDateDimension;
	private InsightDimension dateDimension;
	private String criteriaValue;
	private Trend trend;

	public CriteriaTimeSeriesTrendInsight(InsightMeta insightMeta, InsightMeasure measure, InsightDimension nonDateDimension, InsightDimension dateDimension, String criteriaValue, Trend trend, InsightsOverallConfiguration insightsOverallConfiguration) {
		// true marks the trend insight as diagnosable.
		super(insightMeta, insightsOverallConfiguration, true);
		this.measure = measure;
		this.nonDateDimension = nonDateDimension;
		this.dateDimension = dateDimension;
		this.criteriaValue = criteriaValue;
		this.trend = trend;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// The cast throws ClassCastException if the configuration is not a DescriptiveIOConf.
		DescriptiveIOConf descriptiveIOConf = (DescriptiveIOConf) getInsightsOverallConfiguration();
		InsightGroup insightGroup = new InsightsNarrationEngine().getCriteriaInsightGroup2(criteriaValue, descriptiveIOConf.getSortedCategoryValues(),
				measure, nonDateDimension, getInsightMeta(), "CRITERIA_INSIGHT_CATEGORY", "TREND", descriptiveIOConf);
		// The label is not fixed. The static getTrendSubCategory of TimeSeriesTrendInsight derives
		// it from the stored trend, so two criteria trend insights can carry different labels.
		insightGroup.setInsightLabel(TimeSeriesTrendInsight.getTrendSubCategory(trend));
		insightGroup.setDisplayName("Trend");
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

	public Trend getTrend() {
		return trend;
	}

}
