/*
 * Builds a line chart for a criteria min/max insight from the peak-valley entry stored under the
 * insight's criteria value. The three public entry points share the same label check. Each hands
 * off to a private builder that casts the input to CriteriaMinMaxInsight and repeats the map
 * lookup, so they hold no shared state and can be called in any order. Chart data and metadata
 * both come from that entry's data-points pair, while the highlighters mark the min and max dates
 * by their positions in its first series.
 */
package com.zoho.nlp.visualization.pictorialvisualization.finder;

import com.zoho.nlp.computationengine.CategoryPeakValley;
import com.zoho.nlp.computationengine.PeakValley;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.insightdata.CriteriaMinMaxInsight;
import com.zoho.nlp.visualization.narration.InsightData;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.visualization.pictorialvisualization.chart.chartdata.ChartData;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.Axes;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.Highlighters;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.XAxis;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.YAxis;
import com.zoho.nlp.visualization.pictorialvisualization.chart.metadata.MetaData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Line chart for one criteria value's peak and valley series. Only the AGG_CASE2 and AGG_CASE3
 * labels are handled; others return null.
 */
public class CriteriaMinMaxPictorialViz {

	public static ChartData getChartData(InsightData insightData) {
		// Both accepted labels lead to the same builder, so CASE2 and CASE3 charts are built
		// identically.
		if (insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_ONLY_ONE_NONDATE_AGG_CASE2_SC") 
				|| insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_ONLY_ONE_NONDATE_AGG_CASE3_SC")) {
			return getChartDataDefault(insightData);
		}
		return null;
	}

	public static MetaData getMetaData(InsightData insightData) {
		if (insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_ONLY_ONE_NONDATE_AGG_CASE2_SC") 
				|| insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_ONLY_ONE_NONDATE_AGG_CASE3_SC")) {
			return getMetaDataDefault(insightData);
		}
		return null;
	}

	/**
	 * The label alone decides whether highlighting is attempted; the min and max dates are not
	 * checked against the series until the builder runs.
	 */
	public static Highlighters getHighlighters(InsightData insightData) {
		if (insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_ONLY_ONE_NONDATE_AGG_CASE2_SC")
				|| insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_ONLY_ONE_NONDATE_AGG_CASE3_SC")) {
			return getHighlightersDefault(insightData);
		}
		return null;
	}

	private static ChartData getChartDataDefault(InsightData insightData) {
		// Any other InsightData subtype throws ClassCastException here, after the label check has
		// already passed.
		CriteriaMinMaxInsight criteriaMinMaxInsight = (CriteriaMinMaxInsight) insightData;
		CategoryPeakValley categoryPeakValley = criteriaMinMaxInsight.getCategoryPeakValley();
		// The criteria value must be a key in the peak-valley map, or the chained getDataPoints
		// call throws NullPointerException.
		Pair<ComputationColumn[], List<List<Object[]>>> dataPointsPair = categoryPeakValley
				.getCategoryPeakValleyMap()
				.get(criteriaMinMaxInsight.getCriteriaValue())
				.getDataPoints();
		// Only the series lists from the pair's second half become chart data; the column array is
		// not passed.
		return new ChartData("line", 0, dataPointsPair.getSecond());
	}

	private static MetaData getMetaDataDefault(InsightData insightData) {
		CriteriaMinMaxInsight criteriaMinMaxInsight = (CriteriaMinMaxInsight) insightData;
		Language language = criteriaMinMaxInsight.getInsightsOverallConfiguration().getLanguage();
		
		String countryCode = criteriaMinMaxInsight.getInsightsOverallConfiguration().getCountryCode();

		CategoryPeakValley categoryPeakValley = criteriaMinMaxInsight.getCategoryPeakValley();
		Pair<ComputationColumn[], List<List<Object[]>>> dataPointsPair = categoryPeakValley.getCategoryPeakValleyMap()
				.get(criteriaMinMaxInsight.getCriteriaValue()).getDataPoints();
		// Metadata is built from the insight's measure and the whole pair, columns included, using
		// the language and country code from the overall configuration.
		return PictorialVizUtil.getDefaultMetaData(criteriaMinMaxInsight.getMeasure(), dataPointsPair, language, countryCode);
	}

	private static Highlighters getHighlightersDefault(InsightData insightData) {
		CriteriaMinMaxInsight criteriaMinMaxInsight = (CriteriaMinMaxInsight) insightData;
		PeakValley peakValley = criteriaMinMaxInsight.getCategoryPeakValley().getCategoryPeakValleyMap()
				.get(criteriaMinMaxInsight.getCriteriaValue());

		// The insight's function is converted to the computation engine's Function before it is
		// passed, with the engine configuration, to getIndexValueMap.
		Function function = ComputationEngineConversion.getComputationColumnFunction(criteriaMinMaxInsight.getFunction());
		CEConfiguration ceConfiguration = insightData.getInsightsOverallConfiguration().getcNEngineConfiguration();
		// Positions come from the first series only, so min and max dates are located by their
		// place in it.
		Map<String, Integer> indexValueMap = PictorialVizUtil.getIndexValueMap(
				peakValley.getDataPoints().getSecond().get(0),
				function,
				ceConfiguration);
		// Both dates must be keys in the map. When they are the same date, both ticks carry the
		// same index.
		int minValIndex = indexValueMap.get(peakValley.getMinDate());
		int maxValIndex = indexValueMap.get(peakValley.getMaxDate());
		// Ticks keep min first and max second, whichever comes earlier in the series: a min at
		// index 7 and a max at index 2 give ticks [7, 2].
		List<Integer> tickLabels = new ArrayList<>();
		tickLabels.add(minValIndex);
		tickLabels.add(maxValIndex);
		XAxis xAxis = new XAxis(tickLabels);

		// Low and high points sit in separate one-element lists, so each YAxis slot receives
		// exactly one index.
		List<Integer> lowPoints = new ArrayList<>();
		lowPoints.add(minValIndex);
		List<Integer> highPoints = new ArrayList<>();
		highPoints.add(maxValIndex);

		// Min goes in the fourth YAxis argument and max in the fifth; the two trend arguments stay
		// null.
		YAxis yAxis = new YAxis(0, null, null, lowPoints, highPoints);
		Axes axes = new Axes(xAxis, yAxis);
		return new Highlighters(axes);
	}
}
