/*
 * Narrates the seasonal cycle for one category value. It chooses a date function and delegates to
 * TimeSeriesSeasonalityNarration.getSeasonalityNarration, returning that result unchanged.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.insightdata.CriteriaTimeSeriesSeasonalityInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;

/**
 * Narrates the seasonal cycle of a measure for one value of a category; the group names the value.
 */
public class CriteriaTSSeasonalityNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		CriteriaTimeSeriesSeasonalityInsight seasonalityInsight = (CriteriaTimeSeriesSeasonalityInsight) insightData;
		// The insight's own date function is preferred. The date dimension is read only when that
		// function is null, so the dimension may be absent whenever a function is set.
		Function dateFunction = seasonalityInsight.getDateFunction() != null ? seasonalityInsight.getDateFunction()
				: seasonalityInsight.getDateDimension().getFunction();
		return TimeSeriesSeasonalityNarration.getSeasonalityNarration(seasonalityInsight.getMeasure(), dateFunction, seasonalityInsight.getSeasonality(),
				seasonalityInsight.getInsightGroup(), seasonalityInsight.getInsightsOverallConfiguration());
	}

	@Override
	public String getTimeStatsKey() {
		return "CRITERIA_SEASONALITY_INSIGHT_NR";
	}

}
