/*
 * Narrates one category value's trend. TimeSeriesTrendInsight.getTrendSubCategory picks the
 * sub-category from the trend, and null there means no narration. With a change percentage, the
 * criteria-trend category is used, carrying the signed change and the criteria value as key text.
 * Without one, the plain time-series trend category is used. Both paths add the measure column
 * before passing the holder to NarrationVizUtil.getInsight.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.insightdata.CriteriaTimeSeriesTrendInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.TimeSeriesTrendInsight;
import com.zoho.nlp.insights.narration.InsNRCol;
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
 * Narrates the trend of a measure for one value of a category, naming the value and, when the
 * engine gives it, the change from the first to the last period.
 */
public class CriteriaTSTrendNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		CriteriaTimeSeriesTrendInsight trendInsight = (CriteriaTimeSeriesTrendInsight) insightData;
		// The same sub-category serves both categories below; getTrend() is dereferenced again for
		// the change.
		String insightSubCategory = TimeSeriesTrendInsight.getTrendSubCategory(trendInsight.getTrend());
		if (insightSubCategory == null) {
			return null;
		}
		Double changeInPct = trendInsight.getTrend().getChangeInPct();
		InsightNarrationHolder insightNarrationHolder;
		if (changeInPct == null) {
			// Without a change the measure-only trend sentence is told; the group names the value.
			insightNarrationHolder = new InsightNarrationHolder("INSIGHT_TIMESERIES_TREND_CAT", insightSubCategory);
		} else {
			insightNarrationHolder = new InsightNarrationHolder("INSIGHT_CRITERIA_TREND_CAT", insightSubCategory);
			// The sign picks the number type: 4.2 is positive, -3.1 is negative, and exactly 0.0
			// is a plain number.
			InsightNarrationType narrationType = changeInPct > 0 ? InsightNarrationType.POSITIVE_NUMBER
					: changeInPct < 0 ? InsightNarrationType.NEGATIVE_NUMBER : InsightNarrationType.NUMBER;
			// A default PercentFormat is used here, with no decimal places or sign set, unlike the
			// other percent values in this package.
			insightNarrationHolder.setInsightNumVals(new InsNRNum[] { new InsNRNum(new PercentFormat(), new GenericDouble(changeInPct), narrationType) });
			insightNarrationHolder.setInsightTextVals(new InsNRTxt[] { new InsNRSingleTxt(trendInsight.getCriteriaValue(), InsightNarrationType.KEY_TEXT_VALUE) });
		}
		insightNarrationHolder.setInsightCols(new InsNRCol[] { new InsNRCol(trendInsight.getMeasure(), Boolean.TRUE) });
		return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), trendInsight.getInsightGroup(),
				trendInsight.getInsightsOverallConfiguration());
	}

	@Override
	public String getTimeStatsKey() {
		return "CRITERIA_TREND_INSIGHT_NR";
	}

}
