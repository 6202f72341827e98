/*
 * Narrates a measure's range by passing its min and max, with the group and configuration, to
 * InsightNarrator.getSingleMeaDistributionNarration, and wrapping the result with
 * NarrationVizUtil.getInsight.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.MinMaxInsight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

/**
 * Narrates the range of the values of a measure, as the insight narrator tells it.
 */
public class MinMaxNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		// The caller must pass a MinMaxInsight, or this cast throws.
		MinMaxInsight insight = (MinMaxInsight) insightData;
		return NarrationVizUtil.getInsight(InsightNarrator.getSingleMeaDistributionNarration(insight.getMeasure(), insight.getMinValue(), insight.getMaxValue(),
				insight.getInsightGroup(), insight.getInsightsOverallConfiguration()));
	}

	@Override
	public String getTimeStatsKey() {
		return "MIN_MAX_INSIGHT_NR";
	}

}
