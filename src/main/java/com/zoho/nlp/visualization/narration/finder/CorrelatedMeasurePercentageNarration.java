/*
 * Turns a correlated-measure percentage insight into narration data. It reads the sums of the two
 * aggregates, compares them, and picks either the equal-totals sentence or the share sentence. In
 * the share case the measure with the smaller sum is named first, and its sum is given as a
 * percentage of the larger, shown to two decimals. The filled holder goes, with the insight's
 * group and configuration, to NarrationVizUtil.getInsight, and that result is returned. A missing
 * aggregate or sum yields null, so nothing is narrated.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.insightdata.CorrelatedMeasurePercentageInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRFun;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

/**
 * Narrates the smaller of two measure totals as a share of the larger one (CASE2), or that they are
 * equal (CASE3).
 */
public class CorrelatedMeasurePercentageNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		CorrelatedMeasurePercentageInsight percentageInsight = (CorrelatedMeasurePercentageInsight) insightData;
		// Either aggregate or its sum being null ends the method before any GenericDouble is built
		// from it.
		if (percentageInsight.getFirstAggregate() == null || percentageInsight.getSecondAggregate() == null
				|| percentageInsight.getFirstAggregate().getSum() == null || percentageInsight.getSecondAggregate().getSum() == null) {
			return null;
		}
		GenericDouble firstValue = new GenericDouble(percentageInsight.getFirstAggregate().getSum());
		GenericDouble secondValue = new GenericDouble(percentageInsight.getSecondAggregate().getSum());
		// These defaults treat the first measure as the smaller. They are swapped below only when
		// the first sum is larger, so in the equal case the order stays first, then second.
		InsightMeasure smaller = percentageInsight.getFirstMeasure();
		InsightMeasure larger = percentageInsight.getSecondMeasure();
		int compare = GenericArithmeticUtil.compareTo(firstValue, secondValue);
		InsightNarrationHolder insightNarrationHolder;
		if (compare == 0) {
			insightNarrationHolder = new InsightNarrationHolder("INSIGHT_TOTAL_ACCOUNTED_CAT", "INSIGHT_TOTAL_ACCOUNTED_CASE3_SC");
			insightNarrationHolder.setInsightFuns(new InsNRFun[] { new InsNRFun(smaller.getFunction()), new InsNRFun(larger.getFunction()) });
		} else {
			// The smaller total's column and function come first; the share is the smaller of the
			// larger.
			Double share;
			if (compare < 0) {
				// In both branches the larger sum is passed first and the smaller second, so the
				// argument order follows the comparison, not the first/second measure order.
				share = GenericArithmeticUtil.compositionPercent(secondValue, firstValue);
			} else {
				// First sum larger: the second measure becomes the one named first, and the first
				// sum is passed as the larger.
				smaller = percentageInsight.getSecondMeasure();
				larger = percentageInsight.getFirstMeasure();
				share = GenericArithmeticUtil.compositionPercent(firstValue, secondValue);
			}
			PercentFormat percentFormat = new PercentFormat();
			percentFormat.setDecimalPoints(2);
			insightNarrationHolder = new InsightNarrationHolder("INSIGHT_TOTAL_ACCOUNTED_CAT", "INSIGHT_TOTAL_ACCOUNTED_CASE2_SC");
			// Only the first function, the smaller total's, carries the TRUE flag. In the equal
			// case neither function does.
			insightNarrationHolder.setInsightFuns(new InsNRFun[] { new InsNRFun(smaller.getFunction(), Boolean.TRUE), new InsNRFun(larger.getFunction()) });
			insightNarrationHolder.setInsightNumVals(new InsNRNum[] { new InsNRNum(percentFormat, new GenericDouble(share), InsightNarrationType.NUMBER) });
		}
		// Columns follow the final smaller/larger order, so after a swap the second measure's
		// column comes first.
		insightNarrationHolder.setInsightCols(new InsNRCol[] { new InsNRCol(smaller), new InsNRCol(larger) });
		return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), percentageInsight.getInsightGroup(),
				percentageInsight.getInsightsOverallConfiguration());
	}

	@Override
	public String getTimeStatsKey() {
		// Constant key for this type; ExplainDataNarration builds its own key by prefixing keys
		// like this one.
		return "CORRELATED_MEASURE_PERCENTAGE_INSIGHT_NR";
	}

}
