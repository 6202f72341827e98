/*
 * Supplies chart data, metadata and highlighters for a category-wise incline/decline insight. Each
 * public getter handles only the INSIGHT_DATE_GROWTH_CASE1_SC label and returns null for any
 * other. Each default builder reads the data points again from the insight's CategoryGrowth. The
 * series lists become a line chart, and the full pair of columns and series goes to
 * PictorialVizUtil to build metadata in the configured language and country. The highlighters mark
 * the step from the chosen change date back to the previous point as an up or down trend.
 */
package com.zoho.nlp.visualization.pictorialvisualization.finder;

import com.zoho.nlp.computationengine.CategoryGrowth;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.insightdata.CategoryWiseInclineDeclineInsight;
import com.zoho.nlp.visualization.narration.InsightData;
import com.zoho.nlp.visualization.pictorialvisualization.chart.chartdata.ChartData;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.Axes;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.Highlighters;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.XAxis;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.YAxis;
import com.zoho.nlp.visualization.pictorialvisualization.chart.metadata.MetaData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoryWiseInclineDeclinePictorialViz {

	/**
	 * Dispatches on the group label; a caller can ask for the three parts independently, and each
	 * gets the same null for unhandled labels.
	 */
	public static ChartData getChartData(InsightData insightData) {
		String insightLabel = insightData.getInsightGroup().getInsightLabel();
		if (insightLabel.equals("INSIGHT_DATE_GROWTH_CASE1_SC")) {
			return getChartDataDefault(insightData);
		}
		return null;
	}

	public static MetaData getMetaData(InsightData insightData) {
		String insightLabel = insightData.getInsightGroup().getInsightLabel();
		if (insightLabel.equals("INSIGHT_DATE_GROWTH_CASE1_SC")) {
			return getMetaDataDefault(insightData);
		}
		return null;
	}

	public static Highlighters getHighlighters(InsightData insightData) {
		String insightLabel = insightData.getInsightGroup().getInsightLabel();
		if (insightLabel.equals("INSIGHT_DATE_GROWTH_CASE1_SC")) {
			return getHighlightersDefault(insightData);
		}
		return null;
	}

	private static ChartData getChartDataDefault(InsightData insightData) {
		CategoryWiseInclineDeclineInsight categoryWiseInclineDeclineInsight = (CategoryWiseInclineDeclineInsight) insightData;
		CategoryGrowth categoryGrowth = categoryWiseInclineDeclineInsight.getGrowthByCategoryDate();
		Pair<ComputationColumn[], List<List<Object[]>>> dataPointsPair = categoryGrowth.getDataPoints();
		// Only the series lists from the pair are charted; the column descriptors in the first
		// element are used for the metadata instead.
		return new ChartData("line", 0, dataPointsPair.getSecond());
	}

	private static MetaData getMetaDataDefault(InsightData insightData) {
		CategoryWiseInclineDeclineInsight categoryWiseInclineDeclineInsight = (CategoryWiseInclineDeclineInsight) insightData;
		CategoryGrowth categoryGrowth = categoryWiseInclineDeclineInsight.getGrowthByCategoryDate();
		Pair<ComputationColumn[], List<List<Object[]>>> dataPointsPair = categoryGrowth.getDataPoints();
		// The whole pair is passed, so the metadata can describe columns as well as values.
		return PictorialVizUtil.getDefaultMetaData(categoryWiseInclineDeclineInsight.getInsightMeasure(),
				dataPointsPair,
				categoryWiseInclineDeclineInsight.getInsightsOverallConfiguration().getLanguage(), 
				categoryWiseInclineDeclineInsight.getInsightsOverallConfiguration().getCountryCode());
	}

	private static Highlighters getHighlightersDefault(InsightData insightData) {
		CategoryWiseInclineDeclineInsight categoryWiseInclineDeclineInsight = (CategoryWiseInclineDeclineInsight) insightData;
		CategoryGrowth categoryGrowth = categoryWiseInclineDeclineInsight.getGrowthByCategoryDate();
		Pair<ComputationColumn[], List<List<Object[]>>> dataPointsPair = categoryGrowth.getDataPoints();

		CEConfiguration ceConfiguration = insightData.getInsightsOverallConfiguration().getcNEngineConfiguration();

		Function function = ComputationEngineConversion.getComputationColumnFunction(categoryWiseInclineDeclineInsight.getFunction());
		// The map is built from the first series only and translates a date value string to its
		// x-axis position, using the insight's function and the computation engine configuration.
		Map<String, Integer> indexValueMap = PictorialVizUtil.getIndexValueMap(
				dataPointsPair.getSecond().get(0),
				function,
				ceConfiguration);

		String value = null;
		boolean isUptrend = false;
		// Negative change wins: when a negative array is set, the positive ones are ignored
		// and the highlight is a downtrend. Only the first date in the array is used, from the
		// value dates when present, otherwise from the percentage dates.
		if (categoryWiseInclineDeclineInsight.getLargestNegativeValChgDates() != null
				|| categoryWiseInclineDeclineInsight.getLargetNegativePctChgDates() != null) {
			value = categoryWiseInclineDeclineInsight.getLargestNegativeValChgDates() != null ? categoryWiseInclineDeclineInsight.getLargestNegativeValChgDates()[0] : categoryWiseInclineDeclineInsight.getLargetNegativePctChgDates()[0];
		} else if (categoryWiseInclineDeclineInsight.getLargetPositivePctChgDates() != null
				|| categoryWiseInclineDeclineInsight.getLargestPositiveValChgDates() != null) {
			value = categoryWiseInclineDeclineInsight.getLargestPositiveValChgDates() != null ? categoryWiseInclineDeclineInsight.getLargestPositiveValChgDates()[0] : categoryWiseInclineDeclineInsight.getLargetPositivePctChgDates()[0];
			isUptrend = true;
		}
		
		// The chosen change date is looked up in the first series' positions to find where to
		// place the highlight.
		int index = indexValueMap.get(value);
		// The highlight spans the chosen point and the one before it, e.g. index 5 gives the pair
		// 4 and 5; at index 0 both ends are 0.
		int beforeIndex = (index == 0) ? index : index - 1;
		
		// The same two positions serve as the x-axis tick labels and as the single trend segment.
		List<Integer> tickLabels = new ArrayList<>();
		tickLabels.add(beforeIndex);
		tickLabels.add(index);
		XAxis xAxis = new XAxis(tickLabels);

		List<Integer[]> trendList = new ArrayList<>();
		Integer[] trendPoints = { beforeIndex, index };
		trendList.add(trendPoints);
		
		YAxis yAxis;
		// The uptrend segment goes in the third constructor argument and the downtrend segment in
		// the second, leaving the other slot null.
		if (isUptrend) {
			yAxis = new YAxis(0, null, trendList, null, null);
		} else {
			yAxis = new YAxis(0, trendList, null, null, null);
		}
		Axes axes = new Axes(xAxis, yAxis);
		return new Highlighters(axes);
	}
}
