/*
 * Passes a steady-share insight's values, steady percent, measure, dimension, group and
 * configuration straight to InsightNarrator.getSteadyStateInsight. NarrationVizUtil.getInsight
 * wraps the result; nothing is checked or reshaped here.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.SteadyShareInsight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

/**
 * Narrates the values of a dimension whose share of a measure stays steady, as the insight narrator
 * tells it.
 */
public class SteadyShareNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		SteadyShareInsight insight = (SteadyShareInsight) insightData;
		// Argument order matters: the values and percent come before the measure and dimension,
		// then the group and configuration.
		return NarrationVizUtil.getInsight(InsightNarrator.getSteadyStateInsight(insight.getSteadyValues(), insight.getSteadyPercent(), insight.getMeasure(),
				insight.getDimension(), insight.getInsightGroup(), insight.getInsightsOverallConfiguration()));
	}

	@Override
	public String getTimeStatsKey() {
		return "STEADY_SHARE_INSIGHT_NR";
	}

}
