/*
 * Turns a trend insight into a narration. The trend's subcategory picks the template and the
 * measure fills its column slot. An optional info line about the ongoing date is attached, and
 * then NarrationVizUtil.getInsight fills the templates into a narration of the insight's group.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.TimeSeriesTrendInsight;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Narrates the direction of a measure's trend over a date dimension: rising, flat or falling.
 */
public class TimeSeriesTrendNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		// Any DescriptiveID other than a TimeSeriesTrendInsight throws ClassCastException here.
		TimeSeriesTrendInsight trendInsight = (TimeSeriesTrendInsight) insightData;
		// A trend type with no narration case gives no narration.
		String insightSubCategory = TimeSeriesTrendInsight.getTrendSubCategory(trendInsight.getTrend());
		if (insightSubCategory == null) {
			return null;
		}
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder("INSIGHT_TIMESERIES_TREND_CAT", insightSubCategory);
		insightNarrationHolder.setInsightCols(new InsNRCol[] { new InsNRCol(trendInsight.getMeasure(), Boolean.TRUE) });
		InsightNarratorBuilder insightNarratorBuilder = new InsightNarratorBuilder(insightNarrationHolder);
		List<InsightNarrationHolder> infoHolders = new ArrayList<InsightNarrationHolder>();
		// The info line is built from the engine setting for excluding the ongoing date and from
		// the trend's ongoing date details. A null result adds nothing, and the builder then
		// receives an empty list.
		InsightNarrationHolder info = InsightNarrator.addInfoForExclOngDate(trendInsight.getInsightsOverallConfiguration().getcNEngineConfiguration().isOngDateExcluded(),
				trendInsight.getTrend().getOngoingDateDetails(), trendInsight.getDateDimension());
		if (info != null) {
			infoHolders.add(info);
		}
		insightNarratorBuilder.addAllInfoHolders(infoHolders);
		return NarrationVizUtil.getInsight(insightNarratorBuilder, trendInsight.getInsightGroup(), trendInsight.getInsightsOverallConfiguration());
	}

	@Override
	public String getTimeStatsKey() {
		return "TIME_SERIES_TREND_INSIGHT_NR";
	}

}
