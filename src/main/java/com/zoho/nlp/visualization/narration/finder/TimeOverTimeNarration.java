/*
 * Turns a period-over-period growth insight into narration. The date function, the insight's own
 * or else its date dimension's, picks one of five templates, and the highest and lowest growth
 * with their periods fill it. getGrowthNarration builds the holder and is package-visible, so
 * other classes in the package can call it with their own figures. An unsupported date function
 * maps to no template, and getGrowthNarration then yields null, as it does for any missing growth
 * or period.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.configuration.InsightsOverallConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.TimeOverTimeInsight;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.InsNRFun;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

/**
 * Narrates the highest and lowest period-over-period growth of a measure, with the periods they fall
 * in. The template follows the date function (year, quarter, month, week or day).
 */
public class TimeOverTimeNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		TimeOverTimeInsight timeOverTimeInsight = (TimeOverTimeInsight) insightData;
		// When the insight has no date function of its own, its date dimension must be non-null.
		Function dateFunction = timeOverTimeInsight.getDateFunction() != null ? timeOverTimeInsight.getDateFunction()
				: timeOverTimeInsight.getDateDimension().getFunction();
		String insightCategory = getCategory(dateFunction);
		// All four growth getters are called with the same false argument.
		return getGrowthNarration(insightCategory, timeOverTimeInsight.getInsightMeasure(), timeOverTimeInsight.getDateDimension(), dateFunction,
				timeOverTimeInsight.getHighestGrowthRate(false), timeOverTimeInsight.getHighestGrowthCategory(false),
				timeOverTimeInsight.getLowestGrowthRate(false), timeOverTimeInsight.getLowestGrowthCategory(false),
				timeOverTimeInsight.getInsightGroup(), timeOverTimeInsight.getInsightsOverallConfiguration());
	}

	/**
	 * The growth template of a date function: YEAR, ABS_MONTH, ABS_QUARTER, ABS_WEEK or FULLDATE;
	 * null for any other.
	 */
	private static String getCategory(Function dateFunction) {
		// This guard is needed because switching on a null enum throws a NullPointerException.
		if (dateFunction == null) {
			return null;
		}
		switch (dateFunction) {
		case YEAR:
			return "INSIGHT_MINMAX_YOY_CAT";
		case ABS_MONTH:
			return "INSIGHT_MINMAX_MOM_CAT";
		case ABS_QUARTER:
			return "INSIGHT_MINMAX_QOQ_CAT";
		case ABS_WEEK:
			return "INSIGHT_MINMAX_WOW_CAT";
		case FULLDATE:
			return "INSIGHT_MINMAX_DOD_CAT";
		default:
			return null;
		}
	}

	/**
	 * CASE1 when even the lowest growth is above zero, CASE2 otherwise. The numbers are the highest
	 * growth then the lowest (signed), the dates their periods in the same order. A missing
	 * category, growth or period gives no narration.
	 */
	static NarrationInsightData getGrowthNarration(String insightCategory, InsightMeasure measure, InsightDimension dateDimension, Function dateFunction,
			Double highestGrowth, String highestGrowthDate, Double lowestGrowth, String lowestGrowthDate, InsightGroup insightGroup,
			InsightsOverallConf insightsOverallConf) throws NLPException {
		if (insightCategory == null || highestGrowth == null || lowestGrowth == null || highestGrowthDate == null || lowestGrowthDate == null) {
			return null;
		}
		// Drops the trailing CAT to form the case name: INSIGHT_MINMAX_QOQ_CAT becomes
		// INSIGHT_MINMAX_QOQ_, then INSIGHT_MINMAX_QOQ_CASE1_SC or INSIGHT_MINMAX_QOQ_CASE2_SC.
		// This relies on the category ending in CAT, as all five from getCategory do.
		String prefix = insightCategory.substring(0, insightCategory.length() - "CAT".length());
		// A lowest growth of 3.2 gives CASE1, while 0.0 or -4.5 gives CASE2.
		String insightSubCategory = prefix + (lowestGrowth > 0.0 ? "CASE1_SC" : "CASE2_SC");
		// Two separate formats are needed because only the lowest growth shows its sign; both keep
		// two decimals.
		PercentFormat maxFormat = new PercentFormat();
		maxFormat.setDecimalPoints(2);
		PercentFormat minFormat = new PercentFormat();
		minFormat.setDecimalPoints(2);
		minFormat.setShowSign(true);
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory, insightSubCategory);
		// The measure column comes before the date dimension column.
		insightNarrationHolder.setInsightCols(new InsNRCol[] { new InsNRCol(measure), new InsNRCol(dateDimension) });
		insightNarrationHolder.setInsightFuns(new InsNRFun[] { new InsNRFun(measure.getFunction(), Boolean.FALSE) });
		insightNarrationHolder.setInsightNumVals(new InsNRNum[] { new InsNRNum(maxFormat, new GenericDouble(highestGrowth), InsightNarrationType.NUMBER),
				new InsNRNum(minFormat, new GenericDouble(lowestGrowth), InsightNarrationType.NUMBER) });
		// Both periods are formatted with the same date function and configuration.
		insightNarrationHolder.setInsightDates(new InsNRDate[] { new InsNRDate(true, insightsOverallConf, dateFunction, highestGrowthDate), new InsNRDate(true, insightsOverallConf, dateFunction, lowestGrowthDate) });
		return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightsOverallConf);
	}

	@Override
	public String getTimeStatsKey() {
		return "TIME_OVER_TIME_INSIGHT_NR";
	}

}
