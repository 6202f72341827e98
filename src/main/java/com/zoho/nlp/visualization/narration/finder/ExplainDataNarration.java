/*
 * Wraps an ordinary narration for explain-data insights; subclasses fix the inner narration and
 * the sub-category of the lead. getNarrationInsightData unwraps the ExplainDataID and narrates its
 * inner insight first. Only then does it build a lead naming the focused value, add white space,
 * and pass the inner narration to updateInsight. The title, description and explanation calls go
 * straight to the inner narration with the unwrapped insight, so they carry no lead.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.ExplainDataID;
import com.zoho.nlp.insights.narration.InsNRSingleTxt;
import com.zoho.nlp.insights.narration.InsNRTxt;
import com.zoho.nlp.insights.narration.InsightContentType;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

/**
 * Narrates an explain-data insight: a lead naming the focused value, then the narration of the
 * ordinary insight found on the focused slice (or on the focused value and its peers).
 */
public abstract class ExplainDataNarration implements NarrationVisualization {

	/**
	 * The inner narration that every call on this instance delegates to.
	 */
	private final NarrationVisualization narration;
	/**
	 * Sub-category of the lead sentence, such as the focused-slice or peers variant chosen by each
	 * subclass.
	 */
	private final String insightSubCategory;

	protected ExplainDataNarration(NarrationVisualization narration, String insightSubCategory) {
		this.narration = narration;
		this.insightSubCategory = insightSubCategory;
	}

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		ExplainDataID<?> explainData = (ExplainDataID<?>) insightData;
		// The inner insight is narrated before the lead is built, so a null result stops the work
		// early.
		NarrationInsightData insightNarration = narration.getNarrationInsightData(explainData.getInsight());
		// No lead is told when the ordinary insight tells nothing.
		if (insightNarration == null) {
			return null;
		}
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder("INSIGHT_EXPLAINDATA_CAT", insightSubCategory);
		insightNarrationHolder.setInsightTextVals(new InsNRTxt[] { new InsNRSingleTxt(explainData.getFocusedValue(), InsightNarrationType.KEY_TEXT_VALUE) });
		NarrationInsightData narrationInsightData = NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), explainData.getInsightGroup(),
				explainData.getInsightsOverallConfiguration());
		// White space is added to the lead first, then the inner narration is applied to the same
		// object, and that combined object is returned.
		narrationInsightData.updateWhiteSpace(InsightContentType.INSIGHT_NARRATION);
		narrationInsightData.updateInsight(insightNarration);
		return narrationInsightData;
	}

	@Override
	public String getTimeStatsKey() {
		// Prefixes the inner key: DimCountNarration gives EXPLAIN_DATA_DIM_COUNT_INSIGHT_NR, so
		// the wrapped and plain keys differ.
		return "EXPLAIN_DATA_" + narration.getTimeStatsKey();
	}

	@Override
	public NarrationInsightData getInsightDataTitle(DescriptiveID insightData) throws NLPException {
		// The cast fails if the insight is not an ExplainDataID. The inner narration then sees
		// only the unwrapped insight.
		return narration.getInsightDataTitle(((ExplainDataID<?>) insightData).getInsight());
	}

	@Override
	public NarrationInsightData getInsightDataDescription(DescriptiveID insightData) throws NLPException {
		return narration.getInsightDataDescription(((ExplainDataID<?>) insightData).getInsight());
	}

	@Override
	public NarrationInsightData getInsightDataExplanation(DescriptiveID insightData) throws NLPException {
		return narration.getInsightDataExplanation(((ExplainDataID<?>) insightData).getInsight());
	}

}
