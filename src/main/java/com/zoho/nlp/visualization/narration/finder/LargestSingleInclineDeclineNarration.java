/*
 * Builds narration for the largest change of a measure between consecutive periods. The insight
 * group's label decides the direction and also becomes the holder's subcategory. The direction
 * then picks the percent change, the value change and the dates of each from the matching getters.
 * When the value and percent changes fall on the same dates, one date entry is built; otherwise
 * two are built. Any other label, a missing percent change, or a change of 10% or less in size
 * gives null.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.LargestSingleInclineDeclineInsight;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.InsNRDatePrep;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

import java.util.Arrays;

/**
 * Narrates the largest rise (cases 7 and 9) or fall (cases 8 and 10) of a measure between consecutive
 * periods, by value and by percent: one period when both happen together, two otherwise. Changes
 * within 10% are not told.
 */
public class LargestSingleInclineDeclineNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		LargestSingleInclineDeclineInsight inclineDeclineInsight = (LargestSingleInclineDeclineInsight) insightData;
		// The label serves twice: here it chooses rise or fall, and below it names the
		// subcategory.
		String insightSubCategory = inclineDeclineInsight.getInsightGroup().getInsightLabel();
		boolean rise = "INSIGHT_DATE_GROWTH_CASE7_SC".equals(insightSubCategory) || "INSIGHT_DATE_GROWTH_CASE9_SC".equals(insightSubCategory);
		boolean fall = "INSIGHT_DATE_GROWTH_CASE8_SC".equals(insightSubCategory) || "INSIGHT_DATE_GROWTH_CASE10_SC".equals(insightSubCategory);
		Double pctChg = rise ? inclineDeclineInsight.getLargestPositivePctChg() : inclineDeclineInsight.getLargestNegativePctChg();
		// Because && binds tighter than ||, this reads as (neither rise nor fall) or null or too
		// small. For a rise, 10.0 gives null and 10.01 is narrated; for a fall, -10.0 gives null
		// and -12.0 is narrated.
		if (!rise && !fall || pctChg == null || (rise ? pctChg <= 10.0 : pctChg >= -10.0)) {
			return null;
		}
		String[] pctChgDates = rise ? inclineDeclineInsight.getLargetPositivePctChgDates() : inclineDeclineInsight.getLargetNegativePctChgDates();
		String[] valChgDates = rise ? inclineDeclineInsight.getLargestPositiveValChgDates() : inclineDeclineInsight.getLargestNegativeValChgDates();
		Numeric valChg = rise ? inclineDeclineInsight.getLargetstPositiveValChg() : inclineDeclineInsight.getLargetstNegativeValChg();
		Function dateFunction = inclineDeclineInsight.getFunction();
		InsightNarrationType narrationType = rise ? InsightNarrationType.POSITIVE_NUMBER : InsightNarrationType.NEGATIVE_NUMBER;
		PercentFormat percentFormat = new PercentFormat();
		percentFormat.setDecimalPoints(2);
		// With the sign shown, the percent reads as +15.00% or -15.00% rather than as a bare
		// magnitude.
		percentFormat.setShowSign(true);
		GenericDouble pctNum = new GenericDouble(pctChg);
		// The percent number is limited to two digits, in line with the format's two decimal
		// points.
		pctNum.setFormatDigits(2);
		// Value-change dates come before percent-change dates when they differ.
		InsNRDate[] insNRDates = Arrays.equals(pctChgDates, valChgDates) ? new InsNRDate[] { new InsNRDate(true, inclineDeclineInsight.getInsightsOverallConfiguration(), dateFunction, pctChgDates) }
				: new InsNRDate[] { new InsNRDate(true, inclineDeclineInsight.getInsightsOverallConfiguration(), dateFunction, valChgDates), new InsNRDate(true, inclineDeclineInsight.getInsightsOverallConfiguration(), dateFunction, pctChgDates) };
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder("INSIGHT_DATE_GROWT_CAT", insightSubCategory);
		// Arrays.equals compares element by element, so equal dates held in separate arrays still
		// collapse to one entry. Two null arrays also count as equal.
		insightNarrationHolder.setInsightDates(insNRDates);
		// The value change uses the measure's format and the percent change uses the signed
		// percent format. Both share the same positive or negative marking.
		insightNarrationHolder.setInsightNumVals(new InsNRNum[] { new InsNRNum(inclineDeclineInsight.getInsightMeasure().getFormat(), valChg, narrationType),
				new InsNRNum(percentFormat, pctNum, narrationType) });
		insightNarrationHolder.setInsNRDatePreps(new InsNRDatePrep[] { new InsNRDatePrep(dateFunction) });
		return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), inclineDeclineInsight.getInsightGroup(),
				inclineDeclineInsight.getInsightsOverallConfiguration());
	}

	@Override
	public String getTimeStatsKey() {
		return "LARGEST_SINGLE_INCLINE_DECLINE_INSIGHT_NR";
	}

}
