/*
 * Unpacks a per-category threshold insight and passes its measure, date dimension, exceeded and
 * equal values, threshold and threshold value to InsightNarrator.getThresholdForXAxisDateInsight.
 * That is the same builder the single-dimension date narrator uses, and
 * NarrationVizUtil.getInsight wraps the result.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.ThresholdForMultiDimOneDateOneEnumInsight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

/**
 * Narrates, for one value of a category, the periods where a measure exceeds or meets a threshold;
 * the group names the category value.
 */
public class ThresholdForMultiDimOneDateOneEnumNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		ThresholdForMultiDimOneDateOneEnumInsight insight = (ThresholdForMultiDimOneDateOneEnumInsight) insightData;
		// The first argument is the measure's own function, read from the same measure passed
		// second, so the insight must carry a measure.
		return NarrationVizUtil.getInsight(InsightNarrator.getThresholdForXAxisDateInsight(insight.getMeasure().getFunction(), insight.getMeasure(),
				insight.getDateDimension(), insight.getExceededValues(), insight.getEqualValues(), insight.getThreshold(), insight.getThresholdValue(),
				insight.getInsightGroup(), insight.getInsightsOverallConfiguration()));
	}

	@Override
	public String getTimeStatsKey() {
		return "THRESHOLD_FOR_MULTI_DIM_ONE_DATE_ONE_ENUM_INSIGHT_NR";
	}

}
