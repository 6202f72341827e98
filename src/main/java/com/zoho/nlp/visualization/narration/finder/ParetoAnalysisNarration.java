/*
 * Narrates the top contributor from a category concentration. It takes the highest contributor's
 * category and percent share, together with the number of categories in the concentration map. It
 * returns null when the concentration, its map, the category or the share is missing. The holder
 * also names the measure and the non-date dimension before NarrationVizUtil.getInsight builds the
 * result.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.computationengine.CategoryConcentration;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.ParetoAnalysisInsight;
import com.zoho.nlp.insights.narration.InsNRCol;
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
 * Narrates the top contributor of a dimension to a measure: the value with the highest share of
 * the total, its share, and how many values share the total.
 */
public class ParetoAnalysisNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		ParetoAnalysisInsight paretoAnalysisInsight = (ParetoAnalysisInsight) insightData;
		CategoryConcentration categoryConcentration = paretoAnalysisInsight.getCategoryConcentration();
		// The map is needed below for its size, so a missing map ends the narration early.
		if (categoryConcentration == null || categoryConcentration.getConcentrationMap() == null) {
			return null;
		}
		// The highest contributor is the category and its (value, percent) pair.
		Pair<String, Pair<String, String>> highest = categoryConcentration.getHighestContributorCategory();
		// The category and the percent string are both required; the contributor's raw value, the
		// inner first, is never read.
		if (highest.getFirst() == null || highest.getSecond() == null || highest.getSecond().getSecond() == null) {
			return null;
		}
		// Double.valueOf throws NumberFormatException unless the percent string is numeric; for
		// example "42.5" becomes 42.5.
		Double share = Double.valueOf(highest.getSecond().getSecond());
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder("INSIGHT_HIGHEST_CONC_CAT", "INSIGHT_SUB_CATEGORY_DEFAULT");
		// The category count is passed as text marked NUMBER, so a map with 5 entries yields "5".
		insightNarrationHolder.setInsightTextVals(new InsNRTxt[] { new InsNRSingleTxt(highest.getFirst(), InsightNarrationType.KEY_TEXT_VALUE),
				new InsNRSingleTxt(String.valueOf(categoryConcentration.getConcentrationMap().size()), InsightNarrationType.NUMBER) });
		// The share uses a default PercentFormat, unlike the two-decimal percent formats built in
		// the other narrations.
		insightNarrationHolder.setInsightNumVals(new InsNRNum[] { new InsNRNum(new PercentFormat(), new GenericDouble(share), InsightNarrationType.NUMBER) });
		// The measure column comes first, then the dimension with flags FALSE and TRUE.
		insightNarrationHolder.setInsightCols(new InsNRCol[] { new InsNRCol(paretoAnalysisInsight.getMeasure()),
				new InsNRCol(paretoAnalysisInsight.getNonDateDimension(), Boolean.FALSE, Boolean.TRUE) });
		return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), paretoAnalysisInsight.getInsightGroup(),
				paretoAnalysisInsight.getInsightsOverallConfiguration());
	}

	@Override
	public String getTimeStatsKey() {
		return "PARETO_ANALYSIS_INSIGHT_NR";
	}

}
