/*
 * Wraps the Seasonality found for a measure over a date dimension. It files it under the date
 * category with the TREND subtype and labels it with the seasonality narration key. The
 * constructor stores the measure, the dimension and the seasonality, and passes only the
 * configuration to the superclass, with no InsightMeta.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.computationengine.Seasonality;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.logging.Logger;

/**
 * The seasonality the computation engine found in a measure over a date dimension.
 */
public class TimeSeriesSeasonalityInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(TimeSeriesSeasonalityInsight.class.getName());

	private InsightMeasure measure;
	private InsightDimension dateDimension;
	private Seasonality seasonality;
	private Function dateFunction;

	/**
	 * The configuration comes first among the arguments and is declared as the base type.
	 * getInsightGroup casts it to DescriptiveIOConf, so other types fail there.
	 */
	public TimeSeriesSeasonalityInsight(InsightsOverallConfiguration insightsOverallConfiguration, InsightMeasure measure, InsightDimension dateDimension, Seasonality seasonality) {
		super(insightsOverallConfiguration);
		this.measure = measure;
		this.dateDimension = dateDimension;
		this.seasonality = seasonality;
	}

	@Override
	public InsightGroup getInsightGroup() {
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(measure, "DATE_INSIGHT_CATEGORY", "TREND",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		// The label is fixed to one case key whatever the Seasonality contains. Only this label
		// separates the group from the forecast and trend groups, which share the subtype.
		insightGroup.setInsightLabel("INSIGHT_TS_SEASONALITY_CASE1_SC");
		insightGroup.setDisplayName("Seasonality");
		return insightGroup;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public InsightDimension getDateDimension() {
		return dateDimension;
	}

	public Seasonality getSeasonality() {
		return seasonality;
	}

	public Function getDateFunction() {
		return dateFunction;
	}

}
