/*
 * Holds a Trend for a measure over a date dimension and files it under the date category with the
 * TREND subtype. Unlike the forecast and seasonality insights, the label is picked from the
 * trend's direction by the static getTrendSubCategory, which maps up, flat and down to three
 * narration cases. The constructor passes the meta and configuration to the superclass with the
 * flag true.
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
 * The trend the computation engine found in a measure over a date dimension.
 */
public class TimeSeriesTrendInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(TimeSeriesTrendInsight.class.getName());

	private InsightMeasure measure;
	private InsightDimension dateDimension;
	private Trend trend;

	public TimeSeriesTrendInsight(InsightMeta insightMeta, InsightsOverallConfiguration insightsOverallConfiguration, InsightMeasure measure, InsightDimension dateDimension, Trend trend) {
		super(insightMeta, insightsOverallConfiguration, true);
		this.measure = measure;
		this.dateDimension = dateDimension;
		this.trend = trend;
	}

	@Override
	public InsightGroup getInsightGroup() {
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(measure, "DATE_INSIGHT_CATEGORY", "TREND",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		// A null trend, a null type or any type other than the three listed leaves the label null.
		// A DOWNTREND, for example, gives the CASE3 key.
		insightGroup.setInsightLabel(getTrendSubCategory(trend));
		insightGroup.setDisplayName("Trend");
		return insightGroup;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public InsightDimension getDateDimension() {
		return dateDimension;
	}

	public Trend getTrend() {
		return trend;
	}

	/**
	 * The narration case of a trend: CASE1 rising, CASE2 flat, CASE3 falling; null for any other
	 * trend type.
	 */
	public static String getTrendSubCategory(Trend trend) {
		// The trend is checked before its type, so a null trend returns null instead of throwing.
		// Switching on a null enum would throw NullPointerException.
		if (trend == null || trend.getTrendType() == null) {
			return null;
		}
		switch (trend.getTrendType()) {
		case UPTREND:
			return "INSIGHT_TIMESERIES_TREND_CASE1_SC";
		case FLAT:
			return "INSIGHT_TIMESERIES_TREND_CASE2_SC";
		case DOWNTREND:
			return "INSIGHT_TIMESERIES_TREND_CASE3_SC";
		default:
			return null;
		}
	}

}
