/*
 * Packages a forecast result with the measure and dimension it was computed for. It files that
 * result as a TREND-subtype group under the date category, labelled with the forecast narration
 * key. Nothing is computed here. getInsightGroup creates a new narration engine on each call and
 * overwrites the label and display name of the group it returns.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.insights.timeseries.ForecastResult;

import java.util.logging.Logger;

/**
 * The forecast of a measure over a date dimension.
 */
public class TimeSeriesForecastInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(TimeSeriesForecastInsight.class.getName());

	private ForecastResult forecastResult;
	private InsightMeasure measure;
	private InsightDimension dimension;

	/**
	 * The parameter is declared as InsightsOverallConfiguration, but getInsightGroup casts it to
	 * DescriptiveIOConf. A configuration of another type therefore fails there with
	 * ClassCastException, not here.
	 */
	public TimeSeriesForecastInsight(InsightsOverallConfiguration insightsOverallConfiguration, ForecastResult forecastResult, InsightMeasure measure, InsightDimension dimension) {
		super(insightsOverallConfiguration);
		this.forecastResult = forecastResult;
		this.measure = measure;
		this.dimension = dimension;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// The TREND subtype is shared with the trend and seasonality insights, so only the label
		// set below tells a forecast apart.
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(measure, "DATE_INSIGHT_CATEGORY", "TREND",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		insightGroup.setInsightLabel("INSIGHT_TS_FORECAST_CASE3_SC");
		insightGroup.setDisplayName("Forecast");
		return insightGroup;
	}

	public ForecastResult getForecastResult() {
		return forecastResult;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public InsightDimension getDimension() {
		return dimension;
	}

}
