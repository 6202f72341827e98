/*
 * For the INSIGHT_SUB_CATEGORY_DEFAULT label, builds a line chart and default metadata from a
 * PeakAndValleyInsight's CategoryPeakValley data points, plus highlighters for its minimum and
 * maximum categories; for any other label, each public method returns null. The highlighters put
 * both category indexes on the x axis as ticks. They draw a down-trend segment into the minimum
 * and an up-trend segment into the maximum, each built by PictorialVizUtil.getPreviousPoint.
 * Unlike DimMinMaxPictorialViz, the index map uses the insight's date function rather than a fixed
 * one.
 */
package com.zoho.nlp.visualization.pictorialvisualization.finder;

import com.zoho.nlp.computationengine.CategoryPeakValley;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.visualization.narration.InsightData;
import com.zoho.nlp.insights.insightdata.PeakAndValleyInsight;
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

public class PeakAndValleyInsightPictorialViz {

	public static ChartData getChartData(InsightData insight) {
		if (insight.getInsightGroup().getInsightLabel().equals("INSIGHT_SUB_CATEGORY_DEFAULT")) {
			return getChartDataDefault(insight);
		} else {
			return null;
		}
	}

	public static MetaData getMetaData(InsightData insight) {
		if (insight.getInsightGroup().getInsightLabel().equals("INSIGHT_SUB_CATEGORY_DEFAULT")) {
			return getMetaDataDefault(insight);
		} else {
			return null;
		}
	}
	
	public static Highlighters getHighlighters(InsightData insight) {
		if (insight.getInsightGroup().getInsightLabel().equals("INSIGHT_SUB_CATEGORY_DEFAULT")) {
			return getHighlightersDefault(insight);
		} else {
			return null;
		}
	}
	
	private static ChartData getChartDataDefault(InsightData insight) {
		// If an insight with this label is not a PeakAndValleyInsight, the cast throws
		// ClassCastException.
		PeakAndValleyInsight inSight = (PeakAndValleyInsight)insight;
		CategoryPeakValley peakValley = inSight.getPeakValley();
		Pair<ComputationColumn[], List<List<Object[]>>> dimPair = peakValley.getDataPoints();
		return new ChartData("line", 0, dimPair.getSecond());
	}
	
	private static MetaData getMetaDataDefault(InsightData insight) {
		PeakAndValleyInsight inSight = (PeakAndValleyInsight)insight;
		Language language = inSight.getInsightsOverallConfiguration().getLanguage();
		String countryCode = inSight.getInsightsOverallConfiguration().getCountryCode();
		
		CategoryPeakValley peakValley = inSight.getPeakValley();

		// The metadata uses the same data points as the chart, formatted with the configured
		// language and country code.
		return PictorialVizUtil.getDefaultMetaData(inSight.getMeasure(), peakValley.getDataPoints(), language, countryCode);
	}
	
	private static Highlighters getHighlightersDefault(InsightData insight) {
		PeakAndValleyInsight inSight = (PeakAndValleyInsight)insight;
		CategoryPeakValley peakValley = inSight.getPeakValley();
		// The insight's date function is converted to a computation Function, so the index map
		// keys follow that function.
		Function function = ComputationEngineConversion.getComputationColumnFunction(inSight.getDateFunction());
		CEConfiguration ceConfiguration = insight.getInsightsOverallConfiguration().getcNEngineConfiguration();
		// The map is built from the first series of the peak-valley data points; the min and max
		// category names are then looked up as its keys.
		Map<String, Integer> indexValueMap = PictorialVizUtil.getIndexValueMap(inSight.getPeakValley().getDataPoints().getSecond().get(0), function, ceConfiguration);

		// Unboxing to int throws NullPointerException if either category is missing from the map,
		// rather than skipping it.
		int minValIndex = indexValueMap.get(peakValley.getMinCategory());
		int maxValIndex = indexValueMap.get(peakValley.getMaxCategory());
		
		// Ticks are added minimum first, then maximum; if both categories map to the same index,
		// that index appears twice.
		List<Integer> tickLabels = new ArrayList<>();
		tickLabels.add(minValIndex);
		tickLabels.add(maxValIndex);
		
		XAxis xAxis = new XAxis(tickLabels);
		
		List<Integer[]> downTrendList = new ArrayList<>();
		downTrendList.add(PictorialVizUtil.getPreviousPoint(minValIndex));
		List<Integer[]> upTrendList = new ArrayList<>();
		upTrendList.add(PictorialVizUtil.getPreviousPoint(maxValIndex));
		// The valley segment fills the down-trend slot and the peak segment fills the up-trend
		// slot, while the low-point and high-point slots stay null.
		YAxis yAxis = new YAxis(0, downTrendList, upTrendList, null, null);
		Axes axes = new Axes(xAxis, yAxis);

		return new Highlighters(axes);
	}
}
