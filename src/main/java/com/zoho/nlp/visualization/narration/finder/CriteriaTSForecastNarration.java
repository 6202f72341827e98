package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.insightdata.CriteriaTimeSeriesForecastInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;

/**
 * Narrates the forecast of a measure for one value of a category; the group names the value.
 */
public class CriteriaTSForecastNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		CriteriaTimeSeriesForecastInsight forecastInsight = (CriteriaTimeSeriesForecastInsight) insightData;
		// The finder sets the grouping date function; the insight holds no date dimension.
		Function dateFunction = forecastInsight.getDateFunction();
		if (dateFunction == null) {
			return null;
		}
		return TimeSeriesForecastNarration.getForecastNarration(forecastInsight.getMeasure(), dateFunction, forecastInsight.getForecastResult(),
				forecastInsight.getInsightGroup(), forecastInsight.getInsightsOverallConfiguration());
	}

	@Override
	public String getTimeStatsKey() {
		return "CRITERIA_FORECAST_INSIGHT_NR";
	}

}
