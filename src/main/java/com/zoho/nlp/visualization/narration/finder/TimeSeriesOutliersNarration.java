/*
 * Turns a time series outlier insight into a narration. The lower and upper anomaly maps are each
 * ranked and capped by NarrationVizUtil.selectExtremeValues. Which of the two lists is non-empty
 * picks one of three subcategories, and each non-empty list becomes one date slot of converted
 * dates paired with their figures. The measure and its function fill the column and function
 * slots, and an optional key influencer's value switches the category and adds a text slot. The
 * public entry point reads its inputs from the insight, and the static overloads can be called
 * from elsewhere in the package.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.computationengine.Outliers;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.configuration.InsightsOverallConf;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.InsightDateUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.TimeSeriesOutliersInsight;
import com.zoho.nlp.insights.narration.DateVal;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.InsNRFun;
import com.zoho.nlp.insights.narration.InsNRSingleTxt;
import com.zoho.nlp.insights.narration.InsNRTxt;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.insights.timeseries.ExtremeValue;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Narrates the periods where a measure falls unusually low or rises unusually high, each with its
 * expected and actual values.
 */
public class TimeSeriesOutliersNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		// The cast assumes a TimeSeriesOutliersInsight; any other DescriptiveID throws
		// ClassCastException.
		TimeSeriesOutliersInsight outliersInsight = (TimeSeriesOutliersInsight) insightData;
		// The date dimension's function decides how every outlier date is converted and named.
		return getOutlierNarration(outliersInsight.getMeasure(), outliersInsight.getDateDimension().getFunction(), outliersInsight.getOutliers(),
				outliersInsight.getInsightGroup(), outliersInsight.getInsightsOverallConfiguration());
	}

	/**
	 * CASE1 lower outliers only, CASE2 upper only, CASE3 both (lower dates first). The outliers
	 * told are the ones that deviate most (NarrationVizUtil.selectExtremeValues). No outlier of
	 * either kind gives no narration.
	 */
	static NarrationInsightData getOutlierNarration(InsightMeasure measure, Function dateFunction, Outliers outliers, InsightGroup insightGroup,
			InsightsOverallConf insightsOverallConf) throws NLPException {
		// Passing null as the key influencer's value selects the plain outlier category and leaves
		// the text slot unset.
		return getOutlierNarration(measure, dateFunction, outliers, null, insightGroup, insightsOverallConf);
	}

	/**
	 * As above; with a key influencer's value (the outliers of a diagnosis' drill-down) the
	 * narration names the value first (text1, INSIGHT_KEYIF_OUTLIER).
	 */
	static NarrationInsightData getOutlierNarration(InsightMeasure measure, Function dateFunction, Outliers outliers, String keyInfValue, InsightGroup insightGroup,
			InsightsOverallConf insightsOverallConf) throws NLPException {
		// Lower and upper lists are ranked and capped separately. With a maximum of 3, five lower
		// and two upper anomalies give three lower and two upper dates, which is CASE3. A maximum
		// of 0 empties both lists, and the method returns null.
		ExtremeValue[] lower = NarrationVizUtil.selectExtremeValues(outliers.getLowerAnomalies(), insightsOverallConf);
		ExtremeValue[] upper = NarrationVizUtil.selectExtremeValues(outliers.getUpperAnomalies(), insightsOverallConf);
		String insightSubCategory;
		List<InsNRDate> insNRDates = new ArrayList<InsNRDate>();
		if (lower.length > 0 && upper.length == 0) {
			insightSubCategory = "INSIGHT_OUTLIER_CASE1_SC";
			insNRDates.add(getDates(insightsOverallConf, dateFunction, lower));
		} else if (upper.length > 0 && lower.length == 0) {
			insightSubCategory = "INSIGHT_OUTLIER_CASE2_SC";
			insNRDates.add(getDates(insightsOverallConf, dateFunction, upper));
		} else if (lower.length > 0 && upper.length > 0) {
			insightSubCategory = "INSIGHT_OUTLIER_CASE3_SC";
			insNRDates.add(getDates(insightsOverallConf, dateFunction, lower));
			insNRDates.add(getDates(insightsOverallConf, dateFunction, upper));
		} else {
			// Reached only when both selected lists are empty, which includes null anomaly maps
			// because selectExtremeValues turns those into empty arrays.
			return null;
		}
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(keyInfValue == null ? "INSIGHT_OUTLIER_CAT" : "INSIGHT_KEYIF_OUTLIER", insightSubCategory);
		// The flag given to the column and function slots is true only for the plain narration, so
		// both change together with the category.
		insightNarrationHolder.setInsightCols(new InsNRCol[] { new InsNRCol(measure, keyInfValue == null) });
		insightNarrationHolder.setInsightFuns(new InsNRFun[] { new InsNRFun(measure.getFunction(), keyInfValue == null) });
		if (keyInfValue != null) {
			insightNarrationHolder.setInsightTextVals(new InsNRTxt[] { new InsNRSingleTxt(keyInfValue, InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE) });
		}
		// Slot order follows the adds above. In CASE3, date1 holds the lower outliers and date2
		// the upper ones, so swapping those two adds reverses what the template says.
		insightNarrationHolder.setInsightDates(insNRDates.toArray(new InsNRDate[insNRDates.size()]));
		return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightsOverallConf);
	}

	private static InsNRDate getDates(InsightsOverallConf insightsOverallConf, Function dateFunction, ExtremeValue[] extremeValues) {
		DateVal[] dates = new DateVal[extremeValues.length];
		for (int i = 0; i < extremeValues.length; i++) {
			// Each DateVal pairs a converted date with that outlier's figures at the same index,
			// so the dates stay in order of largest deviation first.
			dates[i] = new DateVal(InsightDateUtil.MSDateConversion(insightsOverallConf, extremeValues[i].getDateTime(), dateFunction), extremeValues[i].getExtremeValueInfo());
		}
		return new InsNRDate(dateFunction, dates);
	}

	@Override
	public String getTimeStatsKey() {
		return "TIME_SERIES_OUTLIER_INSIGHT_NR";
	}

}
