/*
 * Turns an outlier found for one focused criteria value into narration input. It returns null
 * unless the outlier carries both an actual value and a deviation percentage. Otherwise it fills a
 * holder with the measure column, two key texts and two numbers, and passes the holder with the
 * insight group and overall configuration to NarrationVizUtil.getInsight.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.ExplainDataOutlierInsight;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsNRSingleTxt;
import com.zoho.nlp.insights.narration.InsNRTxt;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.insights.timeseries.Outlier;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

/**
 * Narrates the anomaly of a measure on the explained date for the focused value: its actual
 * value and how far, in percent, it lies from the expected one.
 */
public class ExplainDataOutlierNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		// The caller must pass an ExplainDataOutlierInsight; any other DescriptiveID fails this
		// cast with a ClassCastException.
		ExplainDataOutlierInsight outlierInsight = (ExplainDataOutlierInsight) insightData;
		Outlier outlier = outlierInsight.getOutlier();
		// The outlier is tested first so that its getters are never called on null; the date-time
		// is not checked here.
		if (outlier == null || outlier.getActualValue() == null || outlier.getDeviationPercentage() == null) {
			return null;
		}
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder("INSIGHT_EXPLAINDATA_CAT", "EXPLAINDATA_OUTLIER_SC");
		insightNarrationHolder.setInsightCols(new InsNRCol[] { new InsNRCol(outlierInsight.getMeasure()) });
		// The texts go in a fixed order: the criteria value first, then the outlier's date-time.
		insightNarrationHolder.setInsightTextVals(new InsNRTxt[] { new InsNRSingleTxt(outlierInsight.getCriteriaValue(), InsightNarrationType.KEY_TEXT_VALUE),
				new InsNRSingleTxt(outlier.getDateTime(), InsightNarrationType.KEY_TEXT_VALUE) });
		// The actual value uses the measure's own format. The deviation drops its sign through
		// Math.abs, so -25.0 and 25.0 both narrate as 25, and both numbers are typed plain NUMBER
		// rather than positive or negative.
		insightNarrationHolder.setInsightNumVals(new InsNRNum[] {
				new InsNRNum(outlierInsight.getMeasure().getFormat(), new GenericDouble(outlier.getActualValue()), InsightNarrationType.NUMBER),
				new InsNRNum(new GenericDouble(Math.abs(outlier.getDeviationPercentage())), InsightNarrationType.NUMBER) });
		return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), outlierInsight.getInsightGroup(),
				outlierInsight.getInsightsOverallConfiguration());
	}

	@Override
	public String getTimeStatsKey() {
		return "EXPLAIN_DATA_OUTLIER_INSIGHT_NR";
	}

}
