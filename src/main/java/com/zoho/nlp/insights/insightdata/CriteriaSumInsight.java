/*
 * Holds the grand total of a measure for one category value and turns it into an InsightGroup for
 * narration. The constructor stores the measure, the category and date dimensions, the value and
 * the Aggregate, and passes false to the parent as the diagnosable flag. getInsightGroup asks
 * InsightsNarrationEngine for a criteria group keyed on that value and on the configuration's
 * sorted category values. It then replaces the group's label and display name with fixed strings.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.computationengine.Aggregate;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.logging.Logger;

/**
 * The total of a measure for one value of a category.
 */
public class CriteriaSumInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(CriteriaSumInsight.class.getName());

	private InsightMeasure measure;
	private InsightDimension dimension;
	private InsightDimension dateDimension;
	private String criteriaValue;
	private Aggregate aggregate;

	public CriteriaSumInsight(InsightMeta insightMeta, InsightMeasure measure, InsightDimension dimension, InsightDimension dateDimension, String criteriaValue, Aggregate aggregate, InsightsOverallConfiguration insightsOverallConfiguration) {
		// Unlike the time-series criteria insights, this one passes false, so the parent records
		// it as not diagnosable.
		super(insightMeta, insightsOverallConfiguration, false);
		this.measure = measure;
		this.dimension = dimension;
		this.dateDimension = dateDimension;
		this.criteriaValue = criteriaValue;
		this.aggregate = aggregate;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// The cast assumes the configuration given at construction is a DescriptiveIOConf; any
		// other type throws ClassCastException here, when the group is built, not in the
		// constructor.
		DescriptiveIOConf descriptiveIOConf = (DescriptiveIOConf) getInsightsOverallConfiguration();
		// Only the category dimension reaches the engine. The date dimension and the Aggregate are
		// kept only for readers through the getters. The group is filed under the criteria
		// category with the GRAND_TOTAL subcategory.
		InsightGroup insightGroup = new InsightsNarrationEngine().getCriteriaInsightGroup2(criteriaValue, descriptiveIOConf.getSortedCategoryValues(),
				measure, dimension, getInsightMeta(), "CRITERIA_INSIGHT_CATEGORY", "GRAND_TOTAL", descriptiveIOConf);
		// Label and display name are set after the engine returns, so they replace whatever it
		// filled in.
		insightGroup.setInsightLabel("INSIGHT_ONLY_ONE_NONDATE_AGG_CASE1_SC");
		insightGroup.setDisplayName("Sum");
		return insightGroup;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public InsightDimension getDimension() {
		return dimension;
	}

	public InsightDimension getDateDimension() {
		return dateDimension;
	}

	public String getCriteriaValue() {
		return criteriaValue;
	}

	public Aggregate getAggregate() {
		return aggregate;
	}

}
