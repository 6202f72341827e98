/*
 * Narrates the correlation of two measures. The coefficient is sorted into one of six bands, three
 * positive and three negative, each with its own subcategory and number marking. Coefficients
 * outside every band, and NaN, return null. The display names of both measures become key texts
 * and the coefficient is shown to three digits, before the holder is passed to
 * NarrationVizUtil.getInsight.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.MeasureCorrelationInsight;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsNRSingleTxt;
import com.zoho.nlp.insights.narration.InsNRTxt;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

/**
 * Narrates how strongly two measures move together: the band of the correlation coefficient (weak,
 * moderate or strong; positive or negative) and its value.
 */
public class MeasureCorrelationNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		MeasureCorrelationInsight correlationInsight = (MeasureCorrelationInsight) insightData;
		// The whole result depends on this one value; the pair and the correlation object are read
		// without null checks.
		double correlationVal = correlationInsight.getCorrelation().getCorrelationValue();
		String insightSubCategory = null;
		InsightNarrationType insightNarrationType = InsightNarrationType.NUMBER;
		// Lower bounds are inclusive and upper bounds exclusive. So 0.60 lands in CASE2 and 0.80
		// in CASE3, while 0.39 matches nothing.
		if (correlationVal >= 0.40 && correlationVal < 0.60) {
			insightSubCategory = "INSIGHT_CORRELATION_INSIGHT_CASE1_SC";
			insightNarrationType = InsightNarrationType.POSITIVE_NUMBER;
		} else if (correlationVal >= 0.60 && correlationVal < 0.80) {
			insightSubCategory = "INSIGHT_CORRELATION_INSIGHT_CASE2_SC";
			insightNarrationType = InsightNarrationType.POSITIVE_NUMBER;
		} else if (correlationVal >= 0.80) {
			insightSubCategory = "INSIGHT_CORRELATION_INSIGHT_CASE3_SC";
			insightNarrationType = InsightNarrationType.POSITIVE_NUMBER;
		} else if (correlationVal <= -0.40 && correlationVal > -0.60) {
			insightSubCategory = "INSIGHT_CORRELATION_INSIGHT_CASE4_SC";
			insightNarrationType = InsightNarrationType.NEGATIVE_NUMBER;
		} else if (correlationVal <= -0.60 && correlationVal > -0.80) {
			insightSubCategory = "INSIGHT_CORRELATION_INSIGHT_CASE5_SC";
			insightNarrationType = InsightNarrationType.NEGATIVE_NUMBER;
		} else if (correlationVal <= -0.80) {
			insightSubCategory = "INSIGHT_CORRELATION_INSIGHT_CASE6_SC";
			insightNarrationType = InsightNarrationType.NEGATIVE_NUMBER;
		}
		// A coefficient outside every band is not worth telling.
		if (insightSubCategory == null) {
			return null;
		}
		// The two texts differ only in their third flag, which is TRUE for the first measure and
		// FALSE for the second. Their order is the first measure, then the second.
		InsNRSingleTxt firstMeasure = new InsNRSingleTxt(correlationInsight.getMeasurePair().getFirst().getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE,
				Boolean.TRUE, Boolean.TRUE);
		InsNRSingleTxt secondMeasure = new InsNRSingleTxt(correlationInsight.getMeasurePair().getSecond().getDisplayColumnName(), InsightNarrationType.KEY_TEXT_VALUE,
				Boolean.FALSE, Boolean.TRUE);
		GenericDouble correlationNum = new GenericDouble(correlationVal);
		// Three digits are kept, so a coefficient such as 0.8234 is carried as 0.823 if the number
		// honours these digits.
		correlationNum.setFormatDigits(3);
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder("INSIGHT_CORRELATION_CAT", insightSubCategory);
		insightNarrationHolder.setInsightTextVals(new InsNRTxt[] { firstMeasure, secondMeasure });
		// The coefficient goes in without a format. Only the band's positive or negative marking
		// is attached.
		insightNarrationHolder.setInsightNumVals(new InsNRNum[] { new InsNRNum(correlationNum, insightNarrationType) });
		return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), correlationInsight.getInsightGroup(),
				correlationInsight.getInsightsOverallConfiguration());
	}

	@Override
	public String getTimeStatsKey() {
		return "MEASURE_CORRELATION_INSIGHT_NR";
	}

}
