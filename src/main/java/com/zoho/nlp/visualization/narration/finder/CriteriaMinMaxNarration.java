/*
 * Builds narration data for one category value's lowest and highest measure values over time. It
 * takes that value's PeakValley from the category peak-valley map and converts the raw min, max
 * and, if present, average through InsightSQLiteUtil.getNumericVal using the measure's column
 * type. The min and max are paired with their dates under the insight's function. The sub-category
 * is CASE2 without an average and CASE3 with one. The criteria value is passed as key text so the
 * sentence names it.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.computationengine.PeakValley;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.insightdata.CriteriaMinMaxInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.InsNRDatePrep;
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
 * Narrates the lowest and highest values of a measure over a date dimension for one value of a
 * category, with the periods they fall in, and the average when the engine gives it.
 */
public class CriteriaMinMaxNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		CriteriaMinMaxInsight criteriaMinMaxInsight = (CriteriaMinMaxInsight) insightData;
		// The category peak-valley holder and its map are dereferenced directly; only the entry
		// for this criteria value may be absent. No entry, or any missing min, max or date,
		// returns null.
		PeakValley peakValley = criteriaMinMaxInsight.getCategoryPeakValley().getCategoryPeakValleyMap().get(criteriaMinMaxInsight.getCriteriaValue());
		if (peakValley == null || peakValley.getMinValue() == null || peakValley.getMaxValue() == null || peakValley.getMinDate() == null
				|| peakValley.getMaxDate() == null) {
			return null;
		}
		InsightMeasure measure = criteriaMinMaxInsight.getMeasure();
		// The numbers are ordered min, max (then average), the dates min then max, as in the
		// template.
		InsNRNum minNum = new InsNRNum(measure.getFormat(), InsightSQLiteUtil.getNumericVal(measure.getColumnType(), peakValley.getMinValue()), InsightNarrationType.NEGATIVE_NUMBER);
		InsNRNum maxNum = new InsNRNum(measure.getFormat(), InsightSQLiteUtil.getNumericVal(measure.getColumnType(), peakValley.getMaxValue()), InsightNarrationType.POSITIVE_NUMBER);
		// Two numbers by default; this is replaced below by a three-entry array when an average
		// exists.
		InsNRNum[] insNRNums = { minNum, maxNum };
		String insightSubCategory = "INSIGHT_ONLY_ONE_NONDATE_AGG_CASE2_SC";
		// When an average is given, the sentence switches to CASE3 and the average is appended
		// after min and max, typed as a plain number rather than negative or positive.
		if (peakValley.getAvgValue() != null) {
			insightSubCategory = "INSIGHT_ONLY_ONE_NONDATE_AGG_CASE3_SC";
			InsNRNum avgNum = new InsNRNum(measure.getFormat(), InsightSQLiteUtil.getNumericVal(measure.getColumnType(), peakValley.getAvgValue()), InsightNarrationType.NUMBER);
			insNRNums = new InsNRNum[] { minNum, maxNum, avgNum };
		}
		// Both dates use the insight's function, not a date dimension's, with the same leading
		// flag set to true.
		InsNRDate minDate = new InsNRDate(true, criteriaMinMaxInsight.getInsightsOverallConfiguration(), criteriaMinMaxInsight.getFunction(), peakValley.getMinDate());
		InsNRDate maxDate = new InsNRDate(true, criteriaMinMaxInsight.getInsightsOverallConfiguration(), criteriaMinMaxInsight.getFunction(), peakValley.getMaxDate());

		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder("INSIGHT_CRITERIA_AGG_CAT", insightSubCategory);
		insightNarrationHolder.setInsightCols(new InsNRCol[] { new InsNRCol(measure, Boolean.TRUE) });
		insightNarrationHolder.setInsightTextVals(new InsNRTxt[] { new InsNRSingleTxt(criteriaMinMaxInsight.getCriteriaValue(), InsightNarrationType.KEY_TEXT_VALUE) });
		insightNarrationHolder.setInsightNumVals(insNRNums);
		insightNarrationHolder.setInsightDates(new InsNRDate[] { minDate, maxDate });
		// There is one date-preposition slot, driven by the same function used for the dates.
		insightNarrationHolder.setInsNRDatePreps(new InsNRDatePrep[] { new InsNRDatePrep(criteriaMinMaxInsight.getFunction()) });
		return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), criteriaMinMaxInsight.getInsightGroup(),
				criteriaMinMaxInsight.getInsightsOverallConfiguration());
	}

	@Override
	public String getTimeStatsKey() {
		// Constant key for this type; ExplainDataNarration builds its own key by prefixing keys
		// like this one.
		return "CRITERIA_MIN_MAX_INSIGHT_NR";
	}

}
