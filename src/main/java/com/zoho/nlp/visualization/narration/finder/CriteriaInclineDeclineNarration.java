/*
 * Builds narration data for one category value's largest period-to-period changes, taken from the
 * engine's CategoryGrowth. It looks up that value's largest positive and negative change pairs
 * (percent, period) and keeps only changes beyond plus or minus 10 percent. The sub-category is
 * chosen from which changes remain. Dates and numbers are collected in two lists in the same
 * order, fall before rise, then copied into the holder with the measure column and the date
 * function. Null is returned when the growth data, either pair or any part of a pair is missing,
 * or when neither change passes its threshold.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.computationengine.CategoryGrowth;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.insightdata.CriteriaWiseInclineDeclineInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.InsNRDateFun;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Narrates, for one value of a category, its largest fall and rise between consecutive periods:
 * CASE1 both (more than 10% each way), CASE2 the fall only, CASE3 the rise only. The group names the
 * value.
 */
public class CriteriaInclineDeclineNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		CriteriaWiseInclineDeclineInsight inclineDeclineInsight = (CriteriaWiseInclineDeclineInsight) insightData;
		CategoryGrowth growth = inclineDeclineInsight.getGrowthByCategoryDate();
		// Both maps must exist, since each is looked up below by the same criteria value.
		if (growth == null || growth.getLargestPostiveChangePctCatMap() == null || growth.getLargestNegativeChangePctCatMap() == null) {
			return null;
		}
		Pair<Double, String> positive = growth.getLargestPostiveChangePctCatMap().get(inclineDeclineInsight.getCriteriaValue());
		Pair<Double, String> negative = growth.getLargestNegativeChangePctCatMap().get(inclineDeclineInsight.getCriteriaValue());
		// Both pairs are required even when only one change will be told, so a value with a
		// recorded rise but no recorded fall yields null.
		if (positive == null || negative == null || positive.getFirst() == null || positive.getSecond() == null || negative.getFirst() == null
				|| negative.getSecond() == null) {
			return null;
		}
		// The insight's own function wins, and the date dimension's function is used only when
		// that is null. The chosen function formats every date and fills the date-function slot.
		Function dateFunction = inclineDeclineInsight.getFunction() != null ? inclineDeclineInsight.getFunction() : inclineDeclineInsight.getDateDimension().getFunction();
		PercentFormat percentFormat = new PercentFormat();
		percentFormat.setDecimalPoints(2);
		// The sign is shown, so a fall such as -12.5 and a rise such as 15.0 keep their direction
		// in the text.
		percentFormat.setShowSign(true);
		List<InsNRDate> insNRDates = new ArrayList<InsNRDate>();
		List<InsNRNum> insNRNums = new ArrayList<InsNRNum>();
		String insightSubCategory = null;
		// Only changes of more than 10% either way are told; the fall comes first.
		if (negative.getFirst() < -10.0D) {
			// The pair's second element is the period of the fall, rendered with the chosen date
			// function.
			insNRDates.add(new InsNRDate(true, inclineDeclineInsight.getInsightsOverallConfiguration(), dateFunction, negative.getSecond()));
			insNRNums.add(new InsNRNum(percentFormat, new GenericDouble(negative.getFirst()), InsightNarrationType.NEGATIVE_NUMBER));
			insightSubCategory = "INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE2_SC";
			// Examples: a fall of -15.0 with a rise of 12.0 gives CASE1 with two dates and two
			// numbers. A fall of -15.0 with a rise of 8.0 gives CASE2. A fall of -5.0 with a rise
			// of 12.0 gives CASE3.
			if (positive.getFirst() > 10.0D) {
				insNRDates.add(new InsNRDate(true, inclineDeclineInsight.getInsightsOverallConfiguration(), dateFunction, positive.getSecond()));
				insNRNums.add(new InsNRNum(percentFormat, new GenericDouble(positive.getFirst()), InsightNarrationType.POSITIVE_NUMBER));
				insightSubCategory = "INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE1_SC";
			}
		} else if (positive.getFirst() > 10.0D) {
			insNRDates.add(new InsNRDate(true, inclineDeclineInsight.getInsightsOverallConfiguration(), dateFunction, positive.getSecond()));
			insNRNums.add(new InsNRNum(percentFormat, new GenericDouble(positive.getFirst()), InsightNarrationType.POSITIVE_NUMBER));
			insightSubCategory = "INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE3_SC";
		}
		// Reached when the fall is -10 or above and the rise is 10 or below. Because both bounds
		// are strict, -10.0 and 10.0 exactly land here.
		if (insightSubCategory == null) {
			return null;
		}
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder("INSIGHT_ONLY_ONE_DATE_COL_TREND_CAT", insightSubCategory);
		insightNarrationHolder.setInsightCols(new InsNRCol[] { new InsNRCol(inclineDeclineInsight.getMeasure()) });
		insightNarrationHolder.setInsightDateFuns(new InsNRDateFun[] { new InsNRDateFun(dateFunction) });
		// Each array has one or two entries, in fall-then-rise order, and the dates stay aligned
		// with the numbers.
		insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
		insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
		return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), inclineDeclineInsight.getInsightGroup(),
				inclineDeclineInsight.getInsightsOverallConfiguration());
	}

	@Override
	public String getTimeStatsKey() {
		return "CRITERIA_INCLINE_DECLINE_INSIGHT_NR";
	}

}
