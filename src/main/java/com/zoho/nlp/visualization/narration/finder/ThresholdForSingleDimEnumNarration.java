/*
 * Unpacks a text-dimension threshold insight and passes its measure function, measure, text
 * dimension, exceeded and equal values, threshold, threshold value, group and configuration to
 * InsightNarrator.getThresholdForXAxisDimInsight. NarrationVizUtil.getInsight wraps what it
 * returns.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.ThresholdForSingleDimEnumInsight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

/**
 * Narrates the values of a text dimension where a measure exceeds or meets a threshold, as the
 * insight narrator tells it.
 */
public class ThresholdForSingleDimEnumNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		ThresholdForSingleDimEnumInsight insight = (ThresholdForSingleDimEnumInsight) insightData;
		// The argument order matches the date variant, with the text dimension in the dimension
		// slot.
		return NarrationVizUtil.getInsight(InsightNarrator.getThresholdForXAxisDimInsight(insight.getMeasure().getFunction(), insight.getMeasure(),
				insight.getTextDimension(), insight.getExceededValues(), insight.getEqualValues(), insight.getThreshold(), insight.getThresholdValue(),
				insight.getInsightGroup(), insight.getInsightsOverallConfiguration()));
	}

	@Override
	public String getTimeStatsKey() {
		return "THRESHOLD_FOR_SINGLE_DIM_ENUM_INSIGHT_NR";
	}

}
