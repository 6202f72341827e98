package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.computationengine.Seasonality;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.GenericInt;
import com.zoho.nlp.insights.configuration.InsightsOverallConf;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.TimeSeriesSeasonalityInsight;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.InsNRDateFun;
import com.zoho.nlp.insights.narration.InsNRDatePrep;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

/**
 * Narrates the seasonal cycle of a measure over a date dimension: its length and the periods of the
 * cycle where the measure is highest and lowest, named by the month or quarter of the year when the
 * cycle is a year of months or quarters.
 */
public class TimeSeriesSeasonalityNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		TimeSeriesSeasonalityInsight seasonalityInsight = (TimeSeriesSeasonalityInsight) insightData;
		Function dateFunction = seasonalityInsight.getDateFunction() != null ? seasonalityInsight.getDateFunction()
				: seasonalityInsight.getDateDimension().getFunction();
		return getSeasonalityNarration(seasonalityInsight.getMeasure(), dateFunction, seasonalityInsight.getSeasonality(),
				seasonalityInsight.getInsightGroup(), seasonalityInsight.getInsightsOverallConfiguration());
	}

	/**
	 * The cycle length, then the high and low periods: CASE3 for a year of months or quarters (the
	 * month or quarter of the year of the first high and low dates), else their positions in the
	 * cycle, CASE1 when the high period comes before the low one (numbers frequency, high, low),
	 * CASE2 otherwise (frequency, low, high). A seasonality without frequency or periods gives no
	 * narration.
	 */
	static NarrationInsightData getSeasonalityNarration(InsightMeasure measure, Function dateFunction, Seasonality seasonality, InsightGroup insightGroup,
			InsightsOverallConf insightsOverallConf) throws NLPException {
		Integer frequency = seasonality.getSeasonFrequency();
		Integer highPeriod = seasonality.getHighPeriod();
		Integer lowPeriod = seasonality.getLowPeriod();
		if (frequency == null || highPeriod == null || lowPeriod == null) {
			return null;
		}
		InsNRNum frequencyNum = new InsNRNum(new GenericInt(frequency), InsightNarrationType.NUMBER);
		// The first date function is plural for a cycle of more than one period.
		InsNRDateFun[] insNRDateFuns = { frequency > 1 ? new InsNRDateFun(dateFunction, true) : new InsNRDateFun(dateFunction),
				new InsNRDateFun(dateFunction) };
		Function periodOfYear = dateFunction == Function.ABS_MONTH && frequency == 12 ? Function.MONTH
				: dateFunction == Function.ABS_QUARTER && frequency == 4 ? Function.QUARTER : null;
		String[] peaks = seasonality.getSeasonalPeaks();
		String[] lows = seasonality.getSeasonalLows();
		if (periodOfYear != null && peaks != null && peaks.length > 0 && lows != null && lows.length > 0) {
			InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder("INSIGHT_TS_SEASONALITY_CAT", "INSIGHT_TS_SEASONALITY_CASE3_SC");
			insightNarrationHolder.setInsightCols(new InsNRCol[] { new InsNRCol(measure, Boolean.TRUE) });
			insightNarrationHolder.setInsightDateFuns(insNRDateFuns);
			insightNarrationHolder.setInsightNumVals(new InsNRNum[] { frequencyNum });
			insightNarrationHolder.setInsightDates(new InsNRDate[] { new InsNRDate(Boolean.TRUE.equals(seasonality.isDateInMS()), insightsOverallConf, periodOfYear, peaks[0]),
					new InsNRDate(Boolean.TRUE.equals(seasonality.isDateInMS()), insightsOverallConf, periodOfYear, lows[0]) });
			insightNarrationHolder.setInsNRDatePreps(new InsNRDatePrep[] { new InsNRDatePrep(periodOfYear) });
			return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightsOverallConf);
		}
		InsNRNum highNum = new InsNRNum(new GenericInt(highPeriod), InsightNarrationType.NUMBER);
		InsNRNum lowNum = new InsNRNum(new GenericInt(lowPeriod), InsightNarrationType.NUMBER);
		String insightSubCategory;
		InsNRNum[] insNRNums;
		if (highPeriod < lowPeriod) {
			insightSubCategory = "INSIGHT_TS_SEASONALITY_CASE1_SC";
			insNRNums = new InsNRNum[] { frequencyNum, highNum, lowNum };
		} else {
			insightSubCategory = "INSIGHT_TS_SEASONALITY_CASE2_SC";
			insNRNums = new InsNRNum[] { frequencyNum, lowNum, highNum };
		}
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder("INSIGHT_TS_SEASONALITY_CAT", insightSubCategory);
		insightNarrationHolder.setInsightCols(new InsNRCol[] { new InsNRCol(measure, Boolean.TRUE) });
		insightNarrationHolder.setInsightDateFuns(insNRDateFuns);
		insightNarrationHolder.setInsightNumVals(insNRNums);
		insightNarrationHolder.setInsNRDatePreps(new InsNRDatePrep[] { new InsNRDatePrep(dateFunction) });
		return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightsOverallConf);
	}

	@Override
	public String getTimeStatsKey() {
		return "TIME_SERIES_SEASONALITY_INSIGHT_NR";
	}

}
