/*
 * Holds the forecast of a measure for one category value and turns it into an InsightGroup for
 * narration. The constructor stores the measure, the category dimension, the value and the
 * ForecastResult, and marks the insight diagnosable. A date function can be attached afterwards
 * through its setter. getInsightGroup builds a criteria group from the value and the
 * configuration's sorted category values under the TREND subcategory, then sets a fixed label and
 * display name.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.insights.timeseries.ForecastResult;

import java.util.logging.Logger;

/**
 * The forecast of a measure for one value of a category.
 */
public class CriteriaTimeSeriesForecastInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(CriteriaTimeSeriesForecastInsight.class.getName());

	private InsightMeasure measure;
	private InsightDimension dimension;
	private String criteriaValue;
	private ForecastResult forecastResult;
	/**
	 * The constructor does not set this field. It stays null until setDateFunction is called, so
	 * readers of getDateFunction must allow for null.
	 */
	private Function dateFunction;

	public CriteriaTimeSeriesForecastInsight(InsightMeta insightMeta, InsightMeasure measure, InsightDimension dimension, String criteriaValue, ForecastResult forecastResult, InsightsOverallConfiguration insightsOverallConfiguration) {
		// true marks the forecast as diagnosable.
		super(insightMeta, insightsOverallConfiguration, true);
		this.measure = measure;
		this.dimension = dimension;
		this.criteriaValue = criteriaValue;
		this.forecastResult = forecastResult;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// The cast throws ClassCastException if the configuration passed to the constructor is not
		// a DescriptiveIOConf.
		DescriptiveIOConf descriptiveIOConf = (DescriptiveIOConf) getInsightsOverallConfiguration();
		// The TREND subcategory is shared with the seasonality, trend and incline-decline criteria
		// insights. Only the label and display name set next tell the forecast apart.
		InsightGroup insightGroup = new InsightsNarrationEngine().getCriteriaInsightGroup2(criteriaValue, descriptiveIOConf.getSortedCategoryValues(),
				measure, dimension, getInsightMeta(), "CRITERIA_INSIGHT_CATEGORY", "TREND", descriptiveIOConf);
		insightGroup.setInsightLabel("INSIGHT_TS_FORECAST_CASE3_SC");
		insightGroup.setDisplayName("Forecast");
		return insightGroup;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public InsightDimension getDimension() {
		return dimension;
	}

	public String getCriteriaValue() {
		return criteriaValue;
	}

	public ForecastResult getForecastResult() {
		return forecastResult;
	}

	public Function getDateFunction() {
		return dateFunction;
	}

	public void setDateFunction(Function dateFunction) {
		this.dateFunction = dateFunction;
	}

}
