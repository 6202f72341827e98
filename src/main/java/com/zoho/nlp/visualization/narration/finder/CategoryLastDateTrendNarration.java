/*
 * Narrates a last-two-dates category insight through a single InsightNarrator call. Each figure
 * the insight holds is passed in: best and worst values with their percentages, the rising,
 * falling and flat lists, and the dates. NarrationVizUtil.getInsight wraps the result.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.db.InsightDateUtil;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.insightdata.CategoryLastDateTrendInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

/**
 * Narrates how a measure changed across the values of a category between the last two periods, as
 * the insight narrator tells it.
 */
public class CategoryLastDateTrendNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		// The cast throws ClassCastException for any other descriptive insight.
		CategoryLastDateTrendInsight insight = (CategoryLastDateTrendInsight) insightData;
		// The start date is passed as stored. Only the end date first goes through
		// MSDateConversion, using the function InsightFinderUtil derives from the insight's date
		// function.
		return NarrationVizUtil.getInsight(InsightNarrator.getLastTwoDatesGrpCategoryInsightsNarration(insight.getCategoryDimension(), insight.getMeasure(),
				insight.getCatVSAnalysisData(), insight.getBestCat(), insight.getBestCatPct(), insight.getWorstCat(), insight.getWorstCatPct(),
				insight.getUpTrendList(), insight.getDownTrendList(), insight.getNoChangeTrendList(), insight.getDateFunction(), insight.getStartDate(),
				InsightDateUtil.MSDateConversion(insight.getInsightsOverallConfiguration(), insight.getEndDate(), InsightFinderUtil.getFunction(insight.getDateFunction())), insight.getInsightGroup(), insight.getInsightsOverallConfiguration()));
	}

	@Override
	public String getTimeStatsKey() {
		return "CATEGORY_LAST_DATE_TREND_INSIGHT_NR";
	}

}
