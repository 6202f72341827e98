/*
 * Builds narration data for the total of a measure within one category value. It reads the
 * aggregate's sum and fills a CASE1 holder with an optional function word, the measure column, the
 * criteria value as key text, and the sum in the measure's own format. A null sum returns null, so
 * nothing is narrated.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.insightdata.CriteriaSumInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRFun;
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
 * Narrates the total of a measure for one value of a category, naming the value.
 */
public class CriteriaSumNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		CriteriaSumInsight criteriaSumInsight = (CriteriaSumInsight) insightData;
		// getAggregate() is dereferenced directly; only a null sum is handled.
		Double sum = criteriaSumInsight.getAggregate().getSum();
		if (sum == null) {
			return null;
		}
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder("INSIGHT_CRITERIA_AGG_CAT", "INSIGHT_ONLY_ONE_NONDATE_AGG_CASE1_SC");
		// As in the peak and valley narration, no function word is told for a column whose axis
		// label is modified.
		InsNRFun insNRFun = InsightColumnUtil.isAxisLabelModified(criteriaSumInsight.getMeasure()) ? null
				: new InsNRFun(criteriaSumInsight.getMeasure().getFunction(), Boolean.TRUE);
		// The array always has exactly one slot, which holds null when the axis label is modified.
		insightNarrationHolder.setInsightFuns(new InsNRFun[] { insNRFun });
		insightNarrationHolder.setInsightCols(new InsNRCol[] { new InsNRCol(criteriaSumInsight.getMeasure()) });
		insightNarrationHolder.setInsightTextVals(new InsNRTxt[] { new InsNRSingleTxt(criteriaSumInsight.getCriteriaValue(), InsightNarrationType.KEY_TEXT_VALUE) });
		// The sum is wrapped as a GenericDouble and shown with the measure's format, not a percent
		// format.
		insightNarrationHolder.setInsightNumVals(new InsNRNum[] { new InsNRNum(criteriaSumInsight.getMeasure().getFormat(), new GenericDouble(sum), InsightNarrationType.NUMBER) });
		return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), criteriaSumInsight.getInsightGroup(),
				criteriaSumInsight.getInsightsOverallConfiguration());
	}

	@Override
	public String getTimeStatsKey() {
		// Constant key for this type; ExplainDataNarration builds its own key by prefixing keys
		// like this one.
		return "CRITERIA_SUM_INSIGHT_NR";
	}

}
