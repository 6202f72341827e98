/*
 * Holds the growth of a measure between consecutive periods for one category value and turns it
 * into an InsightGroup for narration. The constructor stores the dimensions, the date function,
 * the value, the CategoryGrowth result and a label chosen by the caller, and marks the insight
 * diagnosable. getInsightGroup builds a criteria group under the TREND subcategory from the value,
 * the configuration's sorted category values and the non-date dimension. It then applies the
 * stored label unchanged and a fixed display name.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.computationengine.CategoryGrowth;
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
 * The growth of a measure between consecutive periods for one value of a category.
 */
public class CriteriaWiseInclineDeclineInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(CriteriaWiseInclineDeclineInsight.class.getName());

	private InsightMeasure measure;
	private InsightDimension nonDateDimension;
	private InsightDimension dateDimension;
	/**
	 * The function paired with the date dimension. It is only stored and returned by getFunction;
	 * grouping does not use it.
	 */
	private Function function;
	private String criteriaValue;
	/**
	 * The growth result for the category over dates. Like the date dimension, it does not affect
	 * the group and is read back through its getter.
	 */
	private CategoryGrowth growthByCategoryDate;
	/**
	 * Chosen by whoever builds the insight, so the label can differ from one instance to the next,
	 * unlike the fixed labels of most criteria insights. A null here is passed on as the group's
	 * label.
	 */
	private String insightLabel;

	public CriteriaWiseInclineDeclineInsight(InsightMeta insightMeta, InsightMeasure measure, InsightDimension nonDateDimension, InsightDimension dateDimension, Function function, String criteriaValue, CategoryGrowth growthByCategoryDate, String insightLabel, InsightsOverallConfiguration insightsOverallConfiguration) {
		// true marks the incline-decline insight as diagnosable.
		super(insightMeta, insightsOverallConfiguration, true);
		this.measure = measure;
		this.nonDateDimension = nonDateDimension;
		this.dateDimension = dateDimension;
		this.function = function;
		this.criteriaValue = criteriaValue;
		this.growthByCategoryDate = growthByCategoryDate;
		this.insightLabel = insightLabel;
	}

	@Override
	public InsightGroup getInsightGroup() {
		DescriptiveIOConf descriptiveIOConf = (DescriptiveIOConf) getInsightsOverallConfiguration();
		// The cast requires a DescriptiveIOConf. The group is built exactly as for the criteria
		// trend, forecast and seasonality insights; only the label and display name differ.
		InsightGroup insightGroup = new InsightsNarrationEngine().getCriteriaInsightGroup2(criteriaValue, descriptiveIOConf.getSortedCategoryValues(),
				measure, nonDateDimension, getInsightMeta(), "CRITERIA_INSIGHT_CATEGORY", "TREND", descriptiveIOConf);
		insightGroup.setInsightLabel(insightLabel);
		insightGroup.setDisplayName("Incline and Decline");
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

	public Function getFunction() {
		return function;
	}

	public String getCriteriaValue() {
		return criteriaValue;
	}

	public CategoryGrowth getGrowthByCategoryDate() {
		return growthByCategoryDate;
	}

	public String getInsightLabel() {
		return insightLabel;
	}

}
