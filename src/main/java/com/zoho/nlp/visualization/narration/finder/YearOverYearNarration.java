/*
 * Adapts a year-over-year insight to the shared growth narration. It picks the date function, then
 * hands the highest and lowest growth rates and their categories to
 * TimeOverTimeNarration.getGrowthNarration under a fixed category.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.YearOverYearInsight;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;

/**
 * Narrates the highest and lowest year-over-year growth of a measure, with the periods they fall in.
 */
public class YearOverYearNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		// Any DescriptiveID other than a YearOverYearInsight throws ClassCastException here.
		YearOverYearInsight yearOverYearInsight = (YearOverYearInsight) insightData;
		// The insight's own date function is preferred; the date dimension's function is used only
		// when that is null. The same false flag goes to all four growth getters.
		Function dateFunction = yearOverYearInsight.getDateFunction() != null ? yearOverYearInsight.getDateFunction()
				: yearOverYearInsight.getDateDimension().getFunction();
		// Always the year-over-year template, whatever the date function.
		return TimeOverTimeNarration.getGrowthNarration("INSIGHT_MINMAX_YOY_CAT", yearOverYearInsight.getMeasure(), yearOverYearInsight.getDateDimension(),
				dateFunction, yearOverYearInsight.getHighestGrowthRate(false), yearOverYearInsight.getHighestGrowthCategory(false),
				yearOverYearInsight.getLowestGrowthRate(false), yearOverYearInsight.getLowestGrowthCategory(false),
				yearOverYearInsight.getInsightGroup(), yearOverYearInsight.getInsightsOverallConfiguration());
	}

	@Override
	public String getTimeStatsKey() {
		return "YEAR_OVER_YEAR_INSIGHT_NR";
	}

}
