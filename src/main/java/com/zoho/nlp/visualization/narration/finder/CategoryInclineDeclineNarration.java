/*
 * Turns a category-wise incline or decline insight into one or two narration sentences. The
 * insight label decides the direction (rise or fall) and whether the value change, the percent
 * change or both are told. The per-category growth of the first lead date supplies the category
 * values that led the change. Single-measure cases stop after one sentence. The combined
 * CASE1/CASE2 labels append a second sentence naming the leading value or values, written into the
 * same NarrationInsightData.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.insightdata.CategoryWiseInclineDeclineInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.InsNRDateFun;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsNRSingleTxt;
import com.zoho.nlp.insights.narration.InsNRTxt;
import com.zoho.nlp.insights.narration.InsightContentType;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

import java.util.Map;

/**
 * Narrates the largest rise or fall of a measure between consecutive periods together with the value
 * of the category that drove it. The insight label names the case: CASE1 (rise) and CASE2 (fall)
 * when the largest change by value and by percent fall in the same period, followed by the leading
 * value (CASE3/CASE11 when one value leads both ways, CASE4/CASE12 otherwise); CASE5_1/CASE6_1 the
 * change by value and CASE5_2/CASE6_2 the change by percent, each with its leading value.
 */
public class CategoryInclineDeclineNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		// The cast throws ClassCastException if any other descriptive insight is passed in.
		CategoryWiseInclineDeclineInsight inclineDeclineInsight = (CategoryWiseInclineDeclineInsight) insightData;
		String insightSubCategory = inclineDeclineInsight.getInsightGroup().getInsightLabel();
		if (insightSubCategory == null || inclineDeclineInsight.getGrowthByCategoryDate() == null) {
			return null;
		}
		// CASE1 ends in "1_SC" but not "_1_SC", so the combined labels count as neither byValue
		// nor byPercent and fall into the last branch below.
		boolean rise = insightSubCategory.equals("INSIGHT_DATE_GROWTH_CASE1_SC") || insightSubCategory.startsWith("INSIGHT_DATE_GROWTH_CASE5_");
		boolean byValue = insightSubCategory.endsWith("_1_SC");
		boolean byPercent = insightSubCategory.endsWith("_2_SC");
		// Any label other than CASE1, CASE2, CASE5_* or CASE6_* has no narration here. Labels that
		// are not a rise are therefore CASE2 and CASE6_*, which are falls.
		if (!rise && !insightSubCategory.equals("INSIGHT_DATE_GROWTH_CASE2_SC") && !insightSubCategory.startsWith("INSIGHT_DATE_GROWTH_CASE6_")) {
			return null;
		}
		// Each of these four figures comes from the largest positive change for a rise, or the
		// largest negative change for a fall.
		Double pctChg = rise ? inclineDeclineInsight.getLargestPositivePctChg() : inclineDeclineInsight.getLargestNegativePctChg();
		String[] pctChgDates = rise ? inclineDeclineInsight.getLargetPositivePctChgDates() : inclineDeclineInsight.getLargetNegativePctChgDates();
		Numeric valChg = rise ? inclineDeclineInsight.getLargetstPositiveValChg() : inclineDeclineInsight.getLargetstNegativeValChg();
		String[] valChgDates = rise ? inclineDeclineInsight.getLargestPositiveValChgDates() : inclineDeclineInsight.getLargestNegativeValChgDates();
		Map<String, Map<String, Pair<Numeric, Double>>> growthByCatDate = inclineDeclineInsight.getGrowthByCategoryDate().getDateVSCatVSGrowth();
		// The value-change dates are used only when the value change alone is told. The
		// percent-only and combined cases use the percent-change dates.
		String[] leadDates = byValue ? valChgDates : pctChgDates;
		if (pctChg == null || valChg == null || leadDates == null || leadDates.length == 0 || growthByCatDate == null) {
			return null;
		}
		// Only the first lead date is used to look up the per-category growth, which maps each
		// category value to a pair of (value change, percent change).
		Map<String, Pair<Numeric, Double>> catVSGrowth = growthByCatDate.get(leadDates[0]);
		if (catVSGrowth == null || catVSGrowth.isEmpty()) {
			return null;
		}
		Function dateFunction = inclineDeclineInsight.getFunction();
		InsightDimension category = inclineDeclineInsight.getNonDateDimension();
		InsightNarrationType narrationType = rise ? InsightNarrationType.POSITIVE_NUMBER : InsightNarrationType.NEGATIVE_NUMBER;
		// The percent tokens show two decimal places and a sign, so a fall keeps its minus.
		PercentFormat percentFormat = new PercentFormat();
		percentFormat.setDecimalPoints(2);
		percentFormat.setShowSign(true);
		// Both leaders are always computed, though each single-measure case uses only one of them.
		String leadByValue = getLeadingValue(catVSGrowth, rise, true);
		String leadByPercent = getLeadingValue(catVSGrowth, rise, false);
		InsNRCol[] insNRCols = { new InsNRCol(inclineDeclineInsight.getInsightMeasure()) };
		InsNRDateFun[] insNRDateFuns = { new InsNRDateFun(dateFunction) };
		NarrationInsightData narrationInsightData = new NarrationInsightData(inclineDeclineInsight.getInsightGroup());
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder("INSIGHT_DATE_GROWT_CAT", insightSubCategory);
		insightNarrationHolder.setInsightCols(insNRCols);
		insightNarrationHolder.setInsightDateFuns(insNRDateFuns);
		insightNarrationHolder.setInsightDates(new InsNRDate[] { new InsNRDate(true, inclineDeclineInsight.getInsightsOverallConfiguration(), dateFunction, leadDates) });
		// Value case: the measure's overall value change, then the leading value's own value
		// change, both in the measure's format.
		if (byValue) {
			insightNarrationHolder.setInsightNumVals(new InsNRNum[] { new InsNRNum(inclineDeclineInsight.getInsightMeasure().getFormat(), valChg, narrationType),
					new InsNRNum(inclineDeclineInsight.getInsightMeasure().getFormat(), catVSGrowth.get(leadByValue).getFirst(), narrationType) });
			insightNarrationHolder.setInsightTextVals(new InsNRTxt[] { getValue(leadByValue, category) });
		} else if (byPercent) {
			insightNarrationHolder.setInsightNumVals(new InsNRNum[] { new InsNRNum(percentFormat, new GenericDouble(pctChg), narrationType),
					new InsNRNum(percentFormat, new GenericDouble(catVSGrowth.get(leadByPercent).getSecond()), narrationType) });
			insightNarrationHolder.setInsightTextVals(new InsNRTxt[] { getValue(leadByPercent, category) });
		} else {
			insightNarrationHolder.setInsightNumVals(new InsNRNum[] { new InsNRNum(inclineDeclineInsight.getInsightMeasure().getFormat(), valChg, narrationType),
					new InsNRNum(percentFormat, new GenericDouble(pctChg), narrationType) });
		}
		// Writes the first sentence into narrationInsightData.
		InsightNarrator.updateInsight(narrationInsightData, new InsightNarratorBuilder(insightNarrationHolder), inclineDeclineInsight.getInsightsOverallConfiguration());
		if (byValue || byPercent) {
			return narrationInsightData;
		}
		// The overall change is followed by the value of the category that led it: one value when
		// it leads by value and by percent, two otherwise.
		InsightNarrationHolder leadHolder;
		if (leadByValue.equals(leadByPercent)) {
			// When one value leads both ways, only its name is told: CASE3 for a rise, CASE11 for
			// a fall.
			leadHolder = new InsightNarrationHolder("INSIGHT_DATE_GROWT_CAT", rise ? "INSIGHT_DATE_GROWTH_CASE3_SC" : "INSIGHT_DATE_GROWTH_CASE11_SC");
			leadHolder.setInsightTextVals(new InsNRTxt[] { getValue(leadByValue, category) });
		} else {
			// When the leaders differ, the sentence names both and gives the value leader's value
			// change and the percent leader's percent change: CASE4 for a rise, CASE12 for a fall.
			leadHolder = new InsightNarrationHolder("INSIGHT_DATE_GROWT_CAT", rise ? "INSIGHT_DATE_GROWTH_CASE4_SC" : "INSIGHT_DATE_GROWTH_CASE12_SC");
			leadHolder.setInsightTextVals(new InsNRTxt[] { getValue(leadByValue, category), getValue(leadByPercent, category) });
			leadHolder.setInsightNumVals(new InsNRNum[] { new InsNRNum(inclineDeclineInsight.getInsightMeasure().getFormat(), catVSGrowth.get(leadByValue).getFirst(), narrationType),
					new InsNRNum(percentFormat, new GenericDouble(catVSGrowth.get(leadByPercent).getSecond()), narrationType) });
		}
		// The measure column is set again because the second holder is built from scratch.
		leadHolder.setInsightCols(insNRCols);
		// Separates the leading-value sentence from the first sentence before it is appended.
		narrationInsightData.updateWhiteSpace(InsightContentType.INSIGHT_NARRATION);
		// Appends the second sentence to the same narration data, after the first.
		InsightNarrator.updateInsight(narrationInsightData, new InsightNarratorBuilder(leadHolder), inclineDeclineInsight.getInsightsOverallConfiguration());
		return narrationInsightData;
	}

	/**
	 * The category value with the largest rise (or, for a fall, the lowest change) by value or by
	 * percent; the first one met on a tie. Values without that figure are skipped.
	 */
	private static String getLeadingValue(Map<String, Pair<Numeric, Double>> catVSGrowth, boolean rise, boolean byValue) {
		// Returns null when no category value has the chosen figure. Ties go to the first value in
		// the map's iteration order.
		String leading = null;
		Double leadingChange = null;
		for (Map.Entry<String, Pair<Numeric, Double>> entry : catVSGrowth.entrySet()) {
			Pair<Numeric, Double> growth = entry.getValue();
			// Example for a rise, with A=(10, 5%), B=(30, 2%), C=(30, 8%): by value, A is taken
			// and then B, and C's 30 does not beat 30, so B leads; by percent, C leads with 8%.
			// For a fall, the lowest figure wins instead.
			Double change = growth == null ? null : byValue ? (growth.getFirst() == null ? null : growth.getFirst().toDouble()) : growth.getSecond();
			if (change != null && (leadingChange == null || (rise ? change > leadingChange : change < leadingChange))) {
				leading = entry.getKey();
				leadingChange = change;
			}
		}
		return leading;
	}

	/**
	 * Builds one category value as a key text token, carrying the category's metadata as its
	 * alternative token.
	 */
	private static InsNRSingleTxt getValue(String value, InsightDimension category) {
		InsNRSingleTxt insNRSingleTxt = new InsNRSingleTxt(value, InsightNarrationType.KEY_TEXT_VALUE, Boolean.TRUE, Boolean.TRUE);
		insNRSingleTxt.setAltToken(category.getMetaAsAltToken());
		return insNRSingleTxt;
	}

	@Override
	public String getTimeStatsKey() {
		return "CATEGORY_INCLINE_DECLINE_INSIGHT_NR";
	}

}
