/*
 * Narrates the standard deviations of two measures by passing each measure with its deviation,
 * plus the group and configuration, to InsightNarrator.getStdDevInsightNarration, and wrapping the
 * result with NarrationVizUtil.getInsight.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.MeasureStandardDeviationInsight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

/**
 * Narrates the standard deviations of two measures, as the insight narrator tells them.
 */
public class MeasureStDevNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		// The caller must pass a MeasureStandardDeviationInsight, or this cast throws.
		MeasureStandardDeviationInsight insight = (MeasureStandardDeviationInsight) insightData;
		return NarrationVizUtil.getInsight(InsightNarrator.getStdDevInsightNarration(insight.getFirstMeasure(), insight.getFirstStdDev(),
				insight.getSecondMeasure(), insight.getSecondStdDev(), insight.getInsightGroup(), insight.getInsightsOverallConfiguration()));
	}

	@Override
	public String getTimeStatsKey() {
		return "MEASURE_STD_DEV_INSIGHT_NR";
	}

}
