/*
 * Records the peaks and valleys of a measure over a date dimension for one criteria value of a
 * category. Unlike the insights keyed by measure, getInsightGroup files it under the criteria
 * value. It passes the sorted category values held by the configuration, along with the measure,
 * the dimension and the request meta.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.computationengine.CategoryPeakValley;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.logging.Logger;

/**
 * The highest and lowest values of a measure over a date dimension for one value of a category.
 */
public class CriteriaMinMaxInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(CriteriaMinMaxInsight.class.getName());

	private InsightMeasure measure;
	private InsightDimension dimension;
	private InsightDimension dateDimension;
	private Function function;
	private String criteriaValue;
	private CategoryPeakValley categoryPeakValley;

	/**
	 * The meta goes to the parent and is read back through getInsightMeta when grouping. The
	 * configuration needs to be a DescriptiveIOConf, since getInsightGroup casts it to that type.
	 */
	public CriteriaMinMaxInsight(InsightMeta insightMeta, InsightMeasure measure, InsightDimension dimension, InsightDimension dateDimension, Function function, String criteriaValue, CategoryPeakValley categoryPeakValley, InsightsOverallConfiguration insightsOverallConfiguration) {
		super(insightMeta, insightsOverallConfiguration, false);
		this.measure = measure;
		this.dimension = dimension;
		this.dateDimension = dateDimension;
		this.function = function;
		this.criteriaValue = criteriaValue;
		this.categoryPeakValley = categoryPeakValley;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// Cast once, then reused both for the sorted category values and as the configuration
		// argument; a configuration of another kind throws ClassCastException here.
		DescriptiveIOConf descriptiveIOConf = (DescriptiveIOConf) getInsightsOverallConfiguration();
		InsightGroup insightGroup = new InsightsNarrationEngine().getCriteriaInsightGroup2(criteriaValue, descriptiveIOConf.getSortedCategoryValues(),
				measure, dimension, getInsightMeta(), "CRITERIA_INSIGHT_CATEGORY", "GRAND_TOTAL", descriptiveIOConf);
		// Set after the group is built, so these fixed texts apply whatever the engine returned.
		insightGroup.setInsightLabel("INSIGHT_ONLY_ONE_NONDATE_AGG_CASE2_SC");
		insightGroup.setDisplayName("Peaks and Valleys");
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

	public Function getFunction() {
		return function;
	}

	public String getCriteriaValue() {
		return criteriaValue;
	}

	public CategoryPeakValley getCategoryPeakValley() {
		return categoryPeakValley;
	}

}
