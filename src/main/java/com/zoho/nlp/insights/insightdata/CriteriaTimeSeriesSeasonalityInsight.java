/*
 * Holds the seasonality found in a measure for one category value and turns it into an
 * InsightGroup for narration. The constructor stores the measure, the non-date and date
 * dimensions, the value and the Seasonality result, and marks the insight diagnosable. A date
 * function can be attached later through its setter. getInsightGroup builds a criteria group from
 * the value, the configuration's sorted category values and the non-date dimension under TREND,
 * then sets a fixed seasonality label and display name.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.computationengine.Seasonality;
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
 * The seasonality of a measure for one value of a category.
 */
public class CriteriaTimeSeriesSeasonalityInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(CriteriaTimeSeriesSeasonalityInsight.class.getName());

	private InsightMeasure measure;
	private InsightDimension nonDateDimension;
	private InsightDimension dateDimension;
	private String criteriaValue;
	private Seasonality seasonality;
	/**
	 * The constructor leaves this field null. Only setDateFunction fills it, so getDateFunction
	 * returns null if nothing was set.
	 */
	private Function dateFunction;

	public CriteriaTimeSeriesSeasonalityInsight(InsightMeta insightMeta, InsightMeasure measure, InsightDimension nonDateDimension, InsightDimension dateDimension, String criteriaValue, Seasonality seasonality, InsightsOverallConfiguration insightsOverallConfiguration) {
		// true marks the seasonality insight as diagnosable.
		super(insightMeta, insightsOverallConfiguration, true);
		this.measure = measure;
		this.nonDateDimension = nonDateDimension;
		this.dateDimension = dateDimension;
		this.criteriaValue = criteriaValue;
		this.seasonality = seasonality;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// The cast requires a DescriptiveIOConf; any other configuration type fails here with
		// ClassCastException.
		DescriptiveIOConf descriptiveIOConf = (DescriptiveIOConf) getInsightsOverallConfiguration();
		// The date dimension and the Seasonality result are not passed to the engine. Grouping
		// depends only on the value, the sorted category values, the measure, the non-date
		// dimension and the meta.
		InsightGroup insightGroup = new InsightsNarrationEngine().getCriteriaInsightGroup2(criteriaValue, descriptiveIOConf.getSortedCategoryValues(),
				measure, nonDateDimension, getInsightMeta(), "CRITERIA_INSIGHT_CATEGORY", "TREND", descriptiveIOConf);
		// This fixed label is what separates a seasonality group from the other TREND groups built
		// the same way.
		insightGroup.setInsightLabel("INSIGHT_TS_SEASONALITY_CASE1_SC");
		insightGroup.setDisplayName("Seasonality");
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

	public Seasonality getSeasonality() {
		return seasonality;
	}

	public Function getDateFunction() {
		return dateFunction;
	}

	public void setDateFunction(Function dateFunction) {
		this.dateFunction = dateFunction;
	}

}
