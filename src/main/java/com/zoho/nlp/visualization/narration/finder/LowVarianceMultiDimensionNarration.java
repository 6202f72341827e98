/*
 * Narrates low variance across two dimensions by passing the measure, colour dimension, primary
 * dimension, criteria, variation percentage, group and configuration to
 * InsightNarrator.getLowVarianceInsightMultiDimension, and wrapping the result with
 * NarrationVizUtil.getInsight.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.LowVarianceMultiDimensionInsight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

/**
 * Narrates a measure that varies little across one dimension within values of another, as the
 * insight narrator tells it.
 */
public class LowVarianceMultiDimensionNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		// The caller must pass a LowVarianceMultiDimensionInsight, or this cast throws.
		LowVarianceMultiDimensionInsight insight = (LowVarianceMultiDimensionInsight) insightData;
		return NarrationVizUtil.getInsight(InsightNarrator.getLowVarianceInsightMultiDimension(insight.getMeasure(), insight.getColourDimension(),
				insight.getPrimaryDimension(), insight.getCriteria(), insight.getVariationPercentage(), insight.getInsightGroup(),
				insight.getInsightsOverallConfiguration()));
	}

	@Override
	public String getTimeStatsKey() {
		return "LOW_VARIANCE_MULTI_DIMENSION_INSIGHT_NR";
	}

}
