/*
 * Unpacks a date threshold insight and passes its measure function, measure, date dimension,
 * exceeded and equal values, threshold, threshold value, group and configuration to
 * InsightNarrator.getThresholdForXAxisDateInsight. NarrationVizUtil.getInsight wraps what it
 * returns.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.ThresholdForSingleDimDateInsight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

/**
 * Narrates the periods where a measure exceeds or meets a threshold, as the insight narrator tells
 * it.
 */
public class ThresholdForSingleDimDateNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		ThresholdForSingleDimDateInsight insight = (ThresholdForSingleDimDateInsight) insightData;
		// Apart from the insight class, this call matches the per-category date narrator argument
		// for argument.
		return NarrationVizUtil.getInsight(InsightNarrator.getThresholdForXAxisDateInsight(insight.getMeasure().getFunction(), insight.getMeasure(),
				insight.getDateDimension(), insight.getExceededValues(), insight.getEqualValues(), insight.getThreshold(), insight.getThresholdValue(),
				insight.getInsightGroup(), insight.getInsightsOverallConfiguration()));
	}

	@Override
	public String getTimeStatsKey() {
		return "THRESHOLD_FOR_SINGLE_DIM_DATE_INSIGHT_NR";
	}

}
