/*
 * Turns a start-versus-end change insight into narration arguments and hands them to the shared
 * narration builder. The case comes from the insight's own subcategory. The date function is the
 * insight's own, or failing that its date dimension's. A missing case or date function yields null
 * before anything is built. Each branch fills lists of columns, functions and numbers in a fixed
 * order for its case, while the start and end dates are set the same way for every case. All of it
 * goes on one holder under INSIGHT_START_END_COMP_CAT, which NarrationVizUtil.getInsight renders
 * with the insight's group and overall configuration.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.PercentChangeOverTimeInsight;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.InsNRDateFun;
import com.zoho.nlp.insights.narration.InsNRDatePrep;
import com.zoho.nlp.insights.narration.InsNRFun;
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
 * Narrates how a measure changed from the first period of a date dimension to the last: the two
 * values and the change, in percent (up to 300%) or as times (beyond), or that it did not change.
 * The periods of the growth map are instants in milliseconds.
 */
public class PercentChangeOverTimeNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		PercentChangeOverTimeInsight changeInsight = (PercentChangeOverTimeInsight) insightData;
		String insightSubCategory = changeInsight.getStartEndSubCategory();
		// When the insight carries no date function, the date dimension must be non-null, because
		// its function is read without a guard.
		Function dateFunction = changeInsight.getDateFunction() != null ? changeInsight.getDateFunction() : changeInsight.getDateDimension().getFunction();
		if (insightSubCategory == null || dateFunction == null) {
			return null;
		}
		InsightMeasure measure = changeInsight.getMeasure();
		Double changePct = changeInsight.getChangeInPercent();
		Numeric startValue = changeInsight.getStartValue();
		Numeric endValue = changeInsight.getEndValue();
		List<InsNRCol> insNRCols = new ArrayList<InsNRCol>();
		List<InsNRFun> insNRFuns = new ArrayList<InsNRFun>();
		List<InsNRNum> insNRNums = new ArrayList<InsNRNum>();
		// Built before the case is chosen, so every case, CASE1 included, narrates both periods
		// with the same date function and the start date first.
		InsNRDate[] insNRDates = { new InsNRDate(true, changeInsight.getInsightsOverallConfiguration(), dateFunction, changeInsight.getStartDate()),
				new InsNRDate(true, changeInsight.getInsightsOverallConfiguration(), dateFunction, changeInsight.getEndDate()) };
		// CASE1 passes only the measure column, so its function and number arrays stay empty.
		if ("INSIGHT_START_END_COMP_CASE1_SC".equals(insightSubCategory)) {
			insNRCols.add(new InsNRCol(measure));
		} else if ("INSIGHT_START_END_COMP_CASE6_SC".equals(insightSubCategory)) {
			// A rise from zero: the end value is told instead of a percent.
			insNRFuns.add(new InsNRFun(measure.getFunction(), Boolean.TRUE));
			// The measure column goes in twice, both times with the TRUE flag.
			insNRCols.add(new InsNRCol(measure, Boolean.TRUE));
			insNRCols.add(new InsNRCol(measure, Boolean.TRUE));
			insNRNums.add(new InsNRNum(measure.getFormat(), startValue, InsightNarrationType.NUMBER));
			insNRNums.add(new InsNRNum(measure.getFormat(), endValue, InsightNarrationType.NUMBER));
			// The third number is the end value again, this time without the measure's format and
			// typed as positive.
			insNRNums.add(new InsNRNum(endValue, InsightNarrationType.POSITIVE_NUMBER));
		} else {
			// This branch needs a non-null change percent, because it is unboxed here. A change of
			// exactly zero counts as no rise and is typed NEGATIVE_NUMBER.
			boolean rise = changePct > 0d;
			insNRFuns.add(new InsNRFun(measure.getFunction(), Boolean.TRUE));
			insNRCols.add(new InsNRCol(measure));
			insNRNums.add(new InsNRNum(measure.getFormat(), startValue, InsightNarrationType.NUMBER));
			insNRNums.add(new InsNRNum(measure.getFormat(), endValue, InsightNarrationType.NUMBER));
			InsightNarrationType changeType = rise ? InsightNarrationType.POSITIVE_NUMBER : InsightNarrationType.NEGATIVE_NUMBER;
			// A change up to 300 in magnitude, inclusive, stays a two-decimal percent: 150 is
			// passed as 150 in a PercentFormat. Beyond that it is divided by 100 and passed
			// unformatted, so 450 becomes 4.5 and -350 becomes -3.5, still typed by its sign.
			if (Math.abs(changePct) <= 300) {
				PercentFormat percentFormat = new PercentFormat();
				percentFormat.setDecimalPoints(2);
				insNRNums.add(new InsNRNum(percentFormat, new GenericDouble(changePct), changeType));
			} else {
				insNRNums.add(new InsNRNum(new GenericDouble(changePct / 100), changeType));
			}
		}
		// Empty lists become empty arrays, so CASE1's holder gets zero-length function and number
		// arrays.
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder("INSIGHT_START_END_COMP_CAT", insightSubCategory);
		insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
		insightNarrationHolder.setInsightFuns(insNRFuns.toArray(new InsNRFun[insNRFuns.size()]));
		insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
		insightNarrationHolder.setInsightDates(insNRDates);
		return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), changeInsight.getInsightGroup(),
				changeInsight.getInsightsOverallConfiguration());
	}

	@Override
	public String getTimeStatsKey() {
		return "PERCENT_CHANGE_OVER_TIME_INSIGHT_NR";
	}

}
