/*
 * Chooses one of nine narration templates for a category time-series trend, from which of the
 * rising, falling and flat lists have values and whether there is more than one value in all. The
 * lists and the best or worst values become text tokens, and the best and worst percentages become
 * number tokens. The start and end dates frame the sentence. It returns null when there are no
 * values, or when a percentage the chosen case needs is missing.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.insightdata.CategoryTimeSeriesTrendInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.InsNRMultiTxt;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsNRSingleTxt;
import com.zoho.nlp.insights.narration.InsNRTxt;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Narrates how the trends of a measure compare across the values of a category between the start and
 * end dates: which values rise, fall or stay flat, and which rise or fall most.
 */
public class CategoryTimeSeriesTrendNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		CategoryTimeSeriesTrendInsight trendInsight = (CategoryTimeSeriesTrendInsight) insightData;
		// All three lists must be non-null, because their sizes are read directly.
		List<String> upTrendList = trendInsight.getUpTrendList();
		List<String> downTrendList = trendInsight.getDownTrendList();
		List<String> noChangeTrendList = trendInsight.getNoChangeTrendList();
		// For example, two rising, one falling and no flat values give 3.
		int totalCat = upTrendList.size() + downTrendList.size() + noChangeTrendList.size();
		if (totalCat == 0) {
			return null;
		}
		InsightDimension category = trendInsight.getNonDateDimension();
		// When the insight has no date function of its own, the date dimension's function is used.
		Function dateFunction = trendInsight.getDateFunction() != null ? trendInsight.getDateFunction() : trendInsight.getDateDimension().getFunction();
		Double bestCatPct = trendInsight.getBestCatPct();
		Double worstCatPct = trendInsight.getWorstCatPct();
		// The order is rising, then falling, then flat. It is used only where one direction is
		// empty; for example, rising [A, B] with flat [C] gives [A, B, C].
		List<String> allCategories = new ArrayList<String>();
		allCategories.addAll(upTrendList);
		allCategories.addAll(downTrendList);
		allCategories.addAll(noChangeTrendList);

		List<InsNRCol> insNRCols = new ArrayList<InsNRCol>();
		insNRCols.add(new InsNRCol(trendInsight.getMeasure()));
		List<InsNRNum> insNRNums = new ArrayList<InsNRNum>();
		List<InsNRTxt> insNRTxts = new ArrayList<InsNRTxt>();
		String insightSubCategory = null;
		if (!upTrendList.isEmpty() && downTrendList.isEmpty()) {
			// Without a best percentage, the subcategory stays null and the method returns null
			// further down.
			if (bestCatPct != null) {
				// With several values, the tokens are all values, the best percentage and the best
				// values (CASE1). CASE2 adds the flat values.
				if (totalCat > 1) {
					insNRTxts.add(getValues(allCategories, category));
					insNRNums.add(getPercent(bestCatPct));
					insNRTxts.add(getValues(trendInsight.getBestCat(), category));
					insightSubCategory = "INSIGHT_DATE_GRP_CASE1_SC";
					if (!noChangeTrendList.isEmpty()) {
						insightSubCategory = "INSIGHT_DATE_GRP_CASE2_SC";
						insNRTxts.add(getValues(noChangeTrendList, category));
					}
				} else {
					// A single rising value is named on its own, with the category added as a
					// second column token (CASE3).
					insNRTxts.add(getValue(upTrendList.get(0), category));
					insNRCols.add(new InsNRCol(category, Boolean.TRUE));
					insNRNums.add(getPercent(bestCatPct));
					insightSubCategory = "INSIGHT_DATE_GRP_CASE3_SC";
				}
			}
		} else if (!downTrendList.isEmpty() && upTrendList.isEmpty()) {
			// This mirrors the rising branch for falls: CASE4 and CASE5 for several values, CASE6
			// for one, and null without a worst percentage.
			if (worstCatPct != null) {
				if (totalCat > 1) {
					insNRTxts.add(getValues(allCategories, category));
					insNRNums.add(getPercent(worstCatPct));
					insNRTxts.add(getValues(trendInsight.getWorstCat(), category));
					insightSubCategory = "INSIGHT_DATE_GRP_CASE4_SC";
					// Flat values are named apart from the falling ones.
					if (!noChangeTrendList.isEmpty()) {
						insNRTxts.add(getValues(noChangeTrendList, category));
						insightSubCategory = "INSIGHT_DATE_GRP_CASE5_SC";
					}
				} else {
					insNRTxts.add(getValue(downTrendList.get(0), category));
					insNRCols.add(new InsNRCol(category, Boolean.TRUE));
					insNRNums.add(getPercent(worstCatPct));
					insightSubCategory = "INSIGHT_DATE_GRP_CASE6_SC";
				}
			}
		} else if (!upTrendList.isEmpty() && !downTrendList.isEmpty()) {
			// CASE7 needs both percentages. The text tokens are rising, falling, best and worst
			// values in that order, and the numbers are the best percentage, then the worst.
			if (bestCatPct != null && worstCatPct != null) {
				insNRTxts.add(getValues(upTrendList, category));
				insNRTxts.add(getValues(downTrendList, category));
				insNRTxts.add(getValues(trendInsight.getBestCat(), category));
				insNRNums.add(getPercent(bestCatPct));
				insNRTxts.add(getValues(trendInsight.getWorstCat(), category));
				insNRNums.add(getPercent(worstCatPct));
				insightSubCategory = "INSIGHT_DATE_GRP_CASE7_SC";
			}
		} else if (totalCat > 1) {
			// Here both the rising and falling lists are empty, so every value is flat; several
			// flat values give CASE8.
			insNRTxts.add(getValues(noChangeTrendList, category));
			insightSubCategory = "INSIGHT_DATE_GRP_CASE8_SC";
		} else {
			// Exactly one flat value remains. Its token uses the two-argument constructor, not the
			// key text type that getValue uses.
			InsNRSingleTxt flatValue = new InsNRSingleTxt(noChangeTrendList.get(0), Boolean.TRUE);
			flatValue.setAltToken(category.getMetaAsAltToken());
			insNRTxts.add(flatValue);
			insNRCols.add(new InsNRCol(category, Boolean.TRUE));
			insightSubCategory = "INSIGHT_DATE_GRP_CASE9_SC";
		}
		if (insightSubCategory == null) {
			return null;
		}
		// Start and end dates share the date function and the insight's flag for dates in
		// milliseconds.
		InsNRDate[] insNRDates = { new InsNRDate(trendInsight.isDateInMs(), trendInsight.getInsightsOverallConfiguration(), dateFunction, trendInsight.getStartDate()),
				new InsNRDate(trendInsight.isDateInMs(), trendInsight.getInsightsOverallConfiguration(), dateFunction, trendInsight.getEndDate()) };
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder("INSIGHT_DATE_GRP_CAT", insightSubCategory);
		insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
		insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
		insightNarrationHolder.setInsightTextVals(insNRTxts.toArray(new InsNRTxt[insNRTxts.size()]));
		insightNarrationHolder.setInsightDates(insNRDates);
		return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), trendInsight.getInsightGroup(),
				trendInsight.getInsightsOverallConfiguration());
	}

	/**
	 * Builds a list of category values as one multi-text token under the category's display name,
	 * carrying the category's metadata as its alternative token.
	 */
	private static InsNRMultiTxt getValues(List<String> values, InsightDimension category) {
		InsNRMultiTxt insNRMultiTxt = new InsNRMultiTxt(values.toArray(new String[values.size()]), category.getDisplayColumnName(),
				InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
		insNRMultiTxt.setAltToken(category.getMetaAsAltToken());
		return insNRMultiTxt;
	}

	private static InsNRSingleTxt getValue(String value, InsightDimension category) {
		InsNRSingleTxt insNRSingleTxt = new InsNRSingleTxt(value, InsightNarrationType.KEY_TEXT_VALUE, Boolean.TRUE, Boolean.TRUE);
		insNRSingleTxt.setAltToken(category.getMetaAsAltToken());
		return insNRSingleTxt;
	}

	/**
	 * Percentages show two decimal places, are typed as a plain NUMBER and have no sign flag set,
	 * unlike the percent tokens in the incline and decline narration.
	 */
	private static InsNRNum getPercent(Double pct) {
		PercentFormat percentFormat = new PercentFormat();
		percentFormat.setDecimalPoints(2);
		return new InsNRNum(percentFormat, new GenericDouble(pct), InsightNarrationType.NUMBER);
	}

	@Override
	public String getTimeStatsKey() {
		return "CATEGORY_TREND_INSIGHT_NR";
	}

}
