/*
 * Turns a last-period change insight into narration arguments for the shared narration builder.
 * Unlike the start-versus-end narrator, the case comes from the insight group's label. The date
 * function is the insight's own or else its date dimension's, and a missing label or date function
 * yields null. Each case fills its own columns, numbers and InsNRDatePrep entries. The measure
 * function, the date function and the last date are set identically for every case. One holder
 * under INSIGHT_FINAL_DATE_CAT carries it all to NarrationVizUtil.getInsight with that same group.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.PercentChangeRecentPeriodInsight;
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
 * Narrates how a measure changed in the last period of a date dimension against the one before: the
 * change in percent, the last value when it rose from zero, or that it did not change. The
 * periods of the growth map are instants in milliseconds.
 */
public class PercentChangeRecentPeriodNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		PercentChangeRecentPeriodInsight recentInsight = (PercentChangeRecentPeriodInsight) insightData;
		// The group is read once: its label picks the case, and the same group is handed to the
		// builder at the end.
		InsightGroup insightGroup = recentInsight.getInsightGroup();
		// The insight's label is the narration case (INSIGHT_FINAL_DATE_CASE1..4_SC); none when
		// the change could not be worked out.
		String insightSubCategory = insightGroup.getInsightLabel();
		// When the insight has no date function of its own, its date dimension must be non-null,
		// since that dimension's function is read unguarded.
		Function dateFunction = recentInsight.getDateFunction() != null ? recentInsight.getDateFunction() : recentInsight.getDateDimension().getFunction();
		InsightMeasure measure = recentInsight.getMeasure();
		if (insightSubCategory == null || dateFunction == null) {
			return null;
		}
		List<InsNRCol> insNRCols = new ArrayList<InsNRCol>();
		List<InsNRNum> insNRNums = new ArrayList<InsNRNum>();
		List<InsNRDatePrep> insNRDatePreps = new ArrayList<InsNRDatePrep>();
		// Read for every case but used only in the last branch, where it is unboxed, so only that
		// branch needs it non-null.
		Double changePct = recentInsight.getChangeInPercent();
		if ("INSIGHT_FINAL_DATE_CASE3_SC".equals(insightSubCategory)) {
			insNRCols.add(new InsNRCol(measure));
			// CASE3 alone adds an InsNRDatePrep; every other case ends up with an empty array.
			insNRDatePreps.add(new InsNRDatePrep(dateFunction));
		} else if ("INSIGHT_FINAL_DATE_CASE4_SC".equals(insightSubCategory)) {
			// The number is built from the string form of the raw last-period value together with
			// the measure's column type, not from a double.
			Numeric endValue = InsightSQLiteUtil.getNumericVal(measure.getColumnType(), String.valueOf(recentInsight.getLastDateMeaValue()));
			insNRCols.add(new InsNRCol(measure, Boolean.TRUE));
			insNRCols.add(new InsNRCol(measure, Boolean.TRUE));
			insNRNums.add(new InsNRNum(endValue, InsightNarrationType.POSITIVE_NUMBER));
		} else {
			PercentFormat percentFormat = new PercentFormat();
			percentFormat.setDecimalPoints(2);
			insNRCols.add(new InsNRCol(measure, Boolean.TRUE));
			// A two-decimal percent whose type follows the sign: 12.5 is POSITIVE_NUMBER, while 0
			// and -3 are NEGATIVE_NUMBER.
			insNRNums.add(new InsNRNum(percentFormat, new GenericDouble(changePct),
					changePct > 0D ? InsightNarrationType.POSITIVE_NUMBER : InsightNarrationType.NEGATIVE_NUMBER));
		}
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder("INSIGHT_FINAL_DATE_CAT", insightSubCategory);
		insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
		// Unlike the columns and numbers, the function and date-function arrays hold the same
		// single entry for every case, and the measure function gets no flag here.
		insightNarrationHolder.setInsightFuns(new InsNRFun[] { new InsNRFun(measure.getFunction()) });
		insightNarrationHolder.setInsightDateFuns(new InsNRDateFun[] { new InsNRDateFun(dateFunction) });
		insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
		insightNarrationHolder.setInsightDates(new InsNRDate[] { new InsNRDate(true, recentInsight.getInsightsOverallConfiguration(), dateFunction, recentInsight.getLastDate()) });
		insightNarrationHolder.setInsNRDatePreps(insNRDatePreps.toArray(new InsNRDatePrep[insNRDatePreps.size()]));
		return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, recentInsight.getInsightsOverallConfiguration());
	}

	@Override
	public String getTimeStatsKey() {
		return "PERCENT_CHANGE_RECENT_PERIOD_INSIGHT_NR";
	}

}
