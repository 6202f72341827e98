/*
 * Builds the line chart data, the chart metadata and the highlight markers for a criteria-wise
 * incline/decline insight, but only when the insight group's label is one of three trend-case
 * labels; for any other label, each public method returns null. Each public method casts the
 * insight to CriteriaWiseInclineDeclineInsight and reads, from its CategoryGrowth, the data-point
 * pair stored for the insight's criteria value. The highlighters mark the dates of the largest
 * positive and largest negative percentage change for that criteria value, turned into point
 * indexes through PictorialVizUtil.getIndexValueMap. The three methods share no state, so they can
 * be called in any order.
 */
package com.zoho.nlp.visualization.pictorialvisualization.finder;

import com.zoho.nlp.computationengine.CategoryGrowth;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.insightdata.CriteriaWiseInclineDeclineInsight;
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

public class CriteriaWiseInclineDeclinePictorialViz {
	
	public static ChartData getChartData(InsightData insight) {
		// The same three-label check is repeated in all three public methods, so a new case label
		// must be added to each of them. equals is called on the label, so a null label throws
		// NullPointerException.
		if (insight.getInsightGroup().getInsightLabel().equals("INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE1_SC") ||
				insight.getInsightGroup().getInsightLabel().equals("INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE2_SC") ||
				insight.getInsightGroup().getInsightLabel().equals("INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE3_SC")) {
			return getChartDataDefault(insight);
		} else {
			return null;
		}
	}

	public static MetaData getMetaData(InsightData insight) {
		if (insight.getInsightGroup().getInsightLabel().equals("INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE1_SC") ||
				insight.getInsightGroup().getInsightLabel().equals("INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE2_SC") ||
				insight.getInsightGroup().getInsightLabel().equals("INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE3_SC")) {
			return getMetaDataDefault(insight);
		} else {
			return null;
		}
	}
	
	public static Highlighters getHighlighters(InsightData insight) {
		if (insight.getInsightGroup().getInsightLabel().equals("INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE1_SC") ||
				insight.getInsightGroup().getInsightLabel().equals("INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE2_SC") ||
				insight.getInsightGroup().getInsightLabel().equals("INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE3_SC")) {
			return getHighlightersDefault(insight);
		} else {
			return null;
		}
	}

	private static ChartData getChartDataDefault(InsightData insight) {
		// The label check is the only guard before this cast, so an insight of another type with a
		// matching label throws ClassCastException.
		CriteriaWiseInclineDeclineInsight inSight = (CriteriaWiseInclineDeclineInsight)insight;
		CategoryGrowth categoryGrowth = inSight.getGrowthByCategoryDate();
		// The pair's second element holds the series rows for this criteria value, and it is
		// passed to the chart unchanged.
		Pair<ComputationColumn[], List<List<Object[]>>> dataPointsPair = categoryGrowth.getCategoryDataPoints().get(inSight.getCriteriaValue());
		return new ChartData("line", 0, dataPointsPair.getSecond());
	}
	
	private static MetaData getMetaDataDefault(InsightData insight) {
		CriteriaWiseInclineDeclineInsight inSight = (CriteriaWiseInclineDeclineInsight)insight;
		CategoryGrowth categoryGrowth = inSight.getGrowthByCategoryDate();
		Pair<ComputationColumn[], List<List<Object[]>>> dataPointsPair = categoryGrowth.getCategoryDataPoints().get(inSight.getCriteriaValue());

		// Metadata is built from the same pair as the chart data, using the measure and the
		// language and country code of the overall configuration.
		return PictorialVizUtil.getDefaultMetaData(inSight.getMeasure(), dataPointsPair, inSight.getInsightsOverallConfiguration().getLanguage(), inSight.getInsightsOverallConfiguration().getCountryCode());
	}
	
	private static Highlighters getHighlightersDefault(InsightData insight) {
		CriteriaWiseInclineDeclineInsight inSight = (CriteriaWiseInclineDeclineInsight)insight;
		CategoryGrowth categoryGrowth = inSight.getGrowthByCategoryDate();
		Pair<ComputationColumn[], List<List<Object[]>>> dataPointsPair = categoryGrowth.getCategoryDataPoints().get(inSight.getCriteriaValue());
		CEConfiguration ceConfiguration = insight.getInsightsOverallConfiguration().getcNEngineConfiguration();
		Function function = ComputationEngineConversion.getComputationColumnFunction(inSight.getFunction());
		// The index map is built from the first series only, using the insight's function
		// converted to a computation Function; the dates looked up below are taken as keys of this
		// map.
		Map<String, Integer> indexValueMap = PictorialVizUtil.getIndexValueMap(dataPointsPair.getSecond().get(0), function, ceConfiguration);
		String minDate = null;
		String maxDate = null;
		// Both maps are keyed by criteria value; only the String half of each pair (the date) is
		// used here, and the Double half is ignored.
		Map<String, Pair<Double, String>> largetstPositiveChangePctCatMap = categoryGrowth.getLargestPostiveChangePctCatMap();
		Map<String, Pair<Double, String>> largetstNegativeChangePctCatMap = categoryGrowth.getLargestNegativeChangePctCatMap();

		// The containsKey guards leave a date null when its map has no entry for the criteria
		// value, instead of failing.
		if (largetstPositiveChangePctCatMap.containsKey(inSight.getCriteriaValue())) {
			maxDate = largetstPositiveChangePctCatMap.get(inSight.getCriteriaValue()).getSecond();
		}
		
		if (largetstNegativeChangePctCatMap.containsKey(inSight.getCriteriaValue())) {
			minDate = largetstNegativeChangePctCatMap.get(inSight.getCriteriaValue()).getSecond();
		}

		// A date with no entry in its change map is left out of the ticks and trends below.
		Integer minValIndex = minDate != null ? indexValueMap.get(minDate) : null;
		// indexValueMap.get also yields null for a date that is not one of its keys, so such a
		// date is dropped as well.
		Integer maxValIndex = maxDate != null ? indexValueMap.get(maxDate) : null;
		
		// The tick list holds zero, one or two indexes, valley date first, then peak date; when
		// both dates map to the same index, that index appears twice.
		List<Integer> tickLabels = new ArrayList<>();
		if (minValIndex != null) {
			tickLabels.add(minValIndex);
		}
		if (maxValIndex != null) {
			tickLabels.add(maxValIndex);
		}
		
		XAxis xAxis = new XAxis(tickLabels);
		
		List<Integer[]> downTrendList = new ArrayList<>();
		if (minValIndex != null) {
			// The steepest fall goes into the down-trend list as the Integer[] built by
			// getPreviousPoint, and the steepest rise goes into the up-trend list in the same way.
			downTrendList.add(PictorialVizUtil.getPreviousPoint(minValIndex));
		}
		List<Integer[]> upTrendList = new ArrayList<>();
		if (maxValIndex != null) {
			upTrendList.add(PictorialVizUtil.getPreviousPoint(maxValIndex));
		}
		// The trend lists fill the second and third slots; the last two slots, which
		// DimMinMaxPictorialViz uses for low and high points, stay null here.
		YAxis yAxis = new YAxis(0, downTrendList, upTrendList, null, null);
		Axes axes = new Axes(xAxis, yAxis);

		return new Highlighters(axes);
	}
}
