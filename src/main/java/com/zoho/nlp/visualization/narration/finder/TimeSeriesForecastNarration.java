/*
 * Turns a forecast result into narration for the insight's measure, taking the date function from
 * its dimension with no fallback. getForecastNarration is package-visible and takes the result
 * directly. With one point, it builds a single holder and chooses the case by comparing the
 * forecast with the last actual value. With several points, it writes a header holder and then one
 * holder per point into the same NarrationInsightData, with a space before each fragment and
 * commas between them. getDate supplies each point's period, converting a millisecond timestamp
 * when the result flags it.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.genericnumber.GenericInt;
import com.zoho.nlp.insights.configuration.InsightsOverallConf;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.InsightDateUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.TimeSeriesForecastInsight;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.InsNRDateFun;
import com.zoho.nlp.insights.narration.InsNRDatePrep;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsightContentType;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.insights.timeseries.ForecastData;
import com.zoho.nlp.insights.timeseries.ForecastResult;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

/**
 * Narrates the forecast of a measure: for one forecast point its change from the last actual value,
 * for several points a header and one fragment per point.
 */
public class TimeSeriesForecastNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		TimeSeriesForecastInsight forecastInsight = (TimeSeriesForecastInsight) insightData;
		// The dimension supplies the date function here, so it must be non-null.
		return getForecastNarration(forecastInsight.getMeasure(), forecastInsight.getDimension().getFunction(), forecastInsight.getForecastResult(),
				forecastInsight.getInsightGroup(), forecastInsight.getInsightsOverallConfiguration());
	}

	/**
	 * One point: CASE1 when the forecast is above the last actual value, CASE2 otherwise (change
	 * percent, then the forecast). Several points: CASE3 with their count, then a CASE4 fragment
	 * per point, separated by commas. No forecast point, or a single point without a last actual
	 * value, gives no narration.
	 */
	static NarrationInsightData getForecastNarration(InsightMeasure measure, Function dateFunction, ForecastResult forecastResult, InsightGroup insightGroup,
			InsightsOverallConf insightsOverallConf) throws NLPException {
		// The forecast result itself must be non-null; only its point array is checked.
		ForecastData[] forecastData = forecastResult.getResultSet();
		if (forecastData == null || forecastData.length == 0) {
			return null;
		}
		// A null flag counts as false, and the points' date strings are then used as given.
		boolean convertDate = Boolean.TRUE.equals(forecastResult.isDateInMS());
		Double lastValue = forecastResult.getLastMeasureValue();
		// These three arrays are shared by every holder built below instead of being rebuilt per
		// fragment.
		InsNRCol[] insNRCols = { new InsNRCol(measure, true) };
		InsNRDatePrep[] insNRDatePreps = { new InsNRDatePrep(dateFunction) };
		// Several points use the date function with the TRUE flag. Only the header and the
		// single-point holder take this array; fragments do not.
		InsNRDateFun[] insNRDateFuns = { forecastData.length > 1 ? new InsNRDateFun(dateFunction, true) : new InsNRDateFun(dateFunction) };
		NarrationInsightData narrationInsightData = new NarrationInsightData(insightGroup);
		if (forecastData.length == 1) {
			ForecastData point = forecastData[0];
			// Both values are needed to work out the change, and either one missing yields null.
			if (lastValue == null || point.getPredictedValue() == null) {
				return null;
			}
			GenericDouble predictedValue = new GenericDouble(point.getPredictedValue());
			Double pctChange = GenericArithmeticUtil.changeInPercent(new GenericDouble(lastValue), predictedValue);
			// A forecast equal to the last value is not an increase, so it lands in CASE2 typed
			// NEGATIVE_NUMBER. A last value of 200 with a forecast of 250 gives CASE1; a forecast
			// of 200 or 180 gives CASE2.
			boolean increase = point.getPredictedValue() > lastValue;
			// Unlike the other percents in this file, this one keeps PercentFormat's default
			// decimals and sign setting.
			InsNRNum pctNum = new InsNRNum(new PercentFormat(), new GenericDouble(pctChange),
					increase ? InsightNarrationType.POSITIVE_NUMBER : InsightNarrationType.NEGATIVE_NUMBER);
			InsNRNum valueNum = new InsNRNum(measure.getFormat(), predictedValue, InsightNarrationType.NUMBER);
			InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder("INSIGHT_TS_FORECAST_CAT",
					increase ? "INSIGHT_TS_FORECAST_CASE1_SC" : "INSIGHT_TS_FORECAST_CASE2_SC");
			insightNarrationHolder.setInsightCols(insNRCols);
			insightNarrationHolder.setInsNRDatePreps(insNRDatePreps);
			insightNarrationHolder.setInsightDateFuns(insNRDateFuns);
			insightNarrationHolder.setInsightNumVals(new InsNRNum[] { pctNum, valueNum });
			insightNarrationHolder.setInsightDates(new InsNRDate[] { new InsNRDate(dateFunction, getDate(point, dateFunction, convertDate, insightsOverallConf)) });
			InsightNarrator.updateInsight(narrationInsightData, new InsightNarratorBuilder(insightNarrationHolder), insightsOverallConf);
			return narrationInsightData;
		}
		InsightNarrationHolder header = new InsightNarrationHolder("INSIGHT_TS_FORECAST_CAT", "INSIGHT_TS_FORECAST_CASE3_SC");
		header.setInsightCols(insNRCols);
		// The header's only number is the point count, so five points narrate 5.
		header.setInsightNumVals(new InsNRNum[] { new InsNRNum(new GenericInt(forecastData.length), InsightNarrationType.NUMBER) });
		header.setInsightDateFuns(insNRDateFuns);
		InsightNarrator.updateInsight(narrationInsightData, new InsightNarratorBuilder(header), insightsOverallConf);
		PercentFormat signedPercent = new PercentFormat();
		signedPercent.setShowSign(true);
		for (int i = 0; i < forecastData.length; i++) {
			ForecastData point = forecastData[i];
			// Unlike in the single-point path, points here are not checked, so each must carry a
			// predicted value.
			InsNRNum valueNum = new InsNRNum(measure.getFormat(), new GenericDouble(point.getPredictedValue()), InsightNarrationType.NUMBER);
			// A missing change counts as 0 and is typed NUMBER; -5 is typed NEGATIVE_NUMBER and 5
			// POSITIVE_NUMBER.
			Double changePct = point.getAbsouluteChangePct() == null ? 0d : point.getAbsouluteChangePct();
			InsightNarrationType changeType = changePct < 0 ? InsightNarrationType.NEGATIVE_NUMBER
					: changePct > 0 ? InsightNarrationType.POSITIVE_NUMBER : InsightNarrationType.NUMBER;
			InsightNarrationHolder fragment = new InsightNarrationHolder("INSIGHT_TS_FORECAST_CAT", "INSIGHT_TS_FORECAST_CASE4_SC");
			fragment.setInsightNumVals(new InsNRNum[] { valueNum, new InsNRNum(signedPercent, new GenericDouble(changePct), changeType) });
			fragment.setInsNRDatePreps(insNRDatePreps);
			fragment.setInsightDates(new InsNRDate[] { new InsNRDate(dateFunction, getDate(point, dateFunction, convertDate, insightsOverallConf)) });
			// The space precedes every fragment, the first included, so it also separates the
			// header from the first point.
			narrationInsightData.updateWhiteSpace(InsightContentType.INSIGHT_NARRATION);
			InsightNarrator.updateInsight(narrationInsightData, new InsightNarratorBuilder(fragment), insightsOverallConf);
			// A comma follows each fragment except the last, so three points give two commas.
			if (i != forecastData.length - 1) {
				narrationInsightData.updateInsight(",", InsightContentType.INSIGHT_NARRATION);
			}
		}
		return narrationInsightData;
	}

	/**
	 * The period of a forecast point: its timestamp turned into the date function's key when the
	 * forecast dates are in milliseconds, else its date as given.
	 */
	private static String getDate(ForecastData point, Function dateFunction, boolean convertDate, InsightsOverallConf insightsOverallConf) {
		// Conversion needs the point's timestamp to be non-null; otherwise the point's date string
		// is returned unchanged.
		return convertDate ? InsightDateUtil.getConvertedDate(point.getTimestamp().longValue(), dateFunction, insightsOverallConf) : point.getDate();
	}

	@Override
	public String getTimeStatsKey() {
		return "TIME_SERIES_FORECAST_INSIGHT_NR";
	}

}
