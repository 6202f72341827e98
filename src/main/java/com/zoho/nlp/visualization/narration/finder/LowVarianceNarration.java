/*
 * Narrates low variance across one dimension by passing the measure, dimension and coefficient of
 * variation, with group and configuration, to InsightNarrator.getLowVarianceInsight, and wrapping
 * the result with NarrationVizUtil.getInsight.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.LowVarianceInsight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

/**
 * Narrates a measure that varies little across the values of a dimension, as the insight narrator
 * tells it.
 */
public class LowVarianceNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		// The caller must pass a LowVarianceInsight, or this cast throws.
		LowVarianceInsight insight = (LowVarianceInsight) insightData;
		return NarrationVizUtil.getInsight(InsightNarrator.getLowVarianceInsight(insight.getMeasure(), insight.getDimension(), insight.getCoefficientOfVariation(),
				insight.getInsightGroup(), insight.getInsightsOverallConfiguration()));
	}

	@Override
	public String getTimeStatsKey() {
		return "LOW_VARIANCE_INSIGHT_NR";
	}

}
