/*
 * Turns a skewness insight into a one-number narration under INSIGHT_SKEWNESS_CAT. The sign of the
 * skewness picks the case, and the value itself fills the single number slot beside the measure
 * column.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.SkewnessInsight;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

/**
 * Narrates the skewness of a measure: its values trail off toward the high end (positive), toward
 * the low end (negative), or spread evenly (zero).
 */
public class SkewnessNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		SkewnessInsight skewnessInsight = (SkewnessInsight) insightData;
		// A missing skewness result, or a NaN or infinite value below, yields null, so no
		// narration is built.
		if (skewnessInsight.getSkewness() == null) {
			return null;
		}
		double skewness = skewnessInsight.getSkewness().getSkewness();
		if (Double.isNaN(skewness) || Double.isInfinite(skewness)) {
			return null;
		}
		// Only an exact zero gives the symmetric case, and that includes -0.0, which compares
		// neither above nor below zero. A value of 0.003 still counts as positive.
		String insightSubCategory = skewness > 0 ? "INSIGHT_SKEWNESS_POSITIVE_SC" : skewness < 0 ? "INSIGHT_SKEWNESS_NEGATIVE_SC" : "INSIGHT_SKEWNESS_SYMMETRIC_SC";
		GenericDouble skewnessNum = new GenericDouble(skewness);
		// The case was already chosen from the unrounded value; only the narrated number is set to
		// two digits.
		skewnessNum.setFormatDigits(2);
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder("INSIGHT_SKEWNESS_CAT", insightSubCategory);
		insightNarrationHolder.setInsightCols(new InsNRCol[] { new InsNRCol(skewnessInsight.getMeasure(), Boolean.TRUE) });
		insightNarrationHolder.setInsightNumVals(new InsNRNum[] { new InsNRNum(skewnessNum, InsightNarrationType.NUMBER) });
		return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), skewnessInsight.getInsightGroup(),
				skewnessInsight.getInsightsOverallConfiguration());
	}

	@Override
	public String getTimeStatsKey() {
		return "SKEWNESS_INSIGHT_NR";
	}

}
