/*
 * Narrates a highest/lowest window-function insight by passing its measure, dimension, min and max
 * values with their dates, window function, date function, group and configuration to
 * InsightNarrator.getMinMaxValWithDateWF, and wrapping the result with
 * NarrationVizUtil.getInsight.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.HighestLowestWFInsight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

/**
 * Narrates the highest and lowest values of a window function of a measure over a date dimension, as
 * the insight narrator tells it.
 */
public class HighestLowestWFNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		// The caller must pass a HighestLowestWFInsight, or this cast throws.
		HighestLowestWFInsight insight = (HighestLowestWFInsight) insightData;
		return NarrationVizUtil.getInsight(InsightNarrator.getMinMaxValWithDateWF(insight.getMeasure(), insight.getDimension(), insight.getMinValue(),
				insight.getMaxValue(), insight.getMinValueDates(), insight.getMaxValueDates(), insight.getWindowFunction(), insight.getDateFunction(),
				insight.getInsightGroup(), insight.getInsightsOverallConfiguration()));
	}

	/**
	 * This is a fixed key naming this narration.
	 */
	@Override
	public String getTimeStatsKey() {
		return "HIGHEST_LOWEST_WF_INSIGHT_NR";
	}

}
