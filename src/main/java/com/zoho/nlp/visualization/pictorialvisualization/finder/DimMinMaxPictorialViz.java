/*
 * For the INSIGHT_SUB_CATEGORY_DEFAULT label, builds a line chart from the CategoryPeakValley data
 * points of a DimMinMaxInsight, along with default metadata and highlighters that mark the minimum
 * and maximum categories; for any other label, each public method returns null. The highlighters
 * put the two category indexes on the x axis as ticks and on the y axis as a low point and a high
 * point, with no trend segments.
 */
package com.zoho.nlp.visualization.pictorialvisualization.finder;

import com.zoho.nlp.computationengine.CategoryPeakValley;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.insights.insightdata.DimMinMaxInsight;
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

public class DimMinMaxPictorialViz {
	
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
		// If an insight with this label is not a DimMinMaxInsight, the cast throws
		// ClassCastException.
		DimMinMaxInsight inSight = (DimMinMaxInsight)insight;
		CategoryPeakValley categoryPeakValley = inSight.getPeakValley();
		Pair<ComputationColumn[], List<List<Object[]>>> dataPoints = categoryPeakValley.getDataPoints();
		return new ChartData("line", 0, dataPoints.getSecond());
	}
	
	private static MetaData getMetaDataDefault(InsightData insight) {
		DimMinMaxInsight inSight = (DimMinMaxInsight)insight;
		Language language = inSight.getInsightsOverallConfiguration().getLanguage();
		String countryCode = inSight.getInsightsOverallConfiguration().getCountryCode();
		
		CategoryPeakValley categoryPeakValley = inSight.getPeakValley();
		
		return PictorialVizUtil.getDefaultMetaData(inSight.getMeasure(), categoryPeakValley.getDataPoints(), language, countryCode);
	}
	
	private static Highlighters getHighlightersDefault(InsightData insight) {
		DimMinMaxInsight inSight = (DimMinMaxInsight)insight;
		
		CategoryPeakValley peakValley = inSight.getPeakValley();
		// Unlike the other finders, the index map is always built with Function.ACTUAL instead of
		// a function read from the insight, and only from the first series; the min and max
		// category names are looked up as its keys.
		Map<String, Integer> indexValueMap = PictorialVizUtil.getIndexValueMap(peakValley.getDataPoints().getSecond().get(0), Function.ACTUAL, inSight.getInsightsOverallConfiguration().getcNEngineConfiguration());

		// Assigning to int unboxes the map value, so a category that is not in the map throws
		// NullPointerException instead of being skipped.
		int minValIndex = indexValueMap.get(peakValley.getMinCategory());
		int maxValIndex = indexValueMap.get(peakValley.getMaxCategory());
		
		// Ticks are added minimum first, then maximum; if both categories map to one index, that
		// index is listed twice.
		List<Integer> tickLabels = new ArrayList<>();
		tickLabels.add(minValIndex);
		tickLabels.add(maxValIndex);
		
		XAxis xAxis = new XAxis(tickLabels);

		List<Integer> lowPoints = new ArrayList<>();
		lowPoints.add(minValIndex);
		List<Integer> highPoints = new ArrayList<>();
		highPoints.add(maxValIndex);
		
		// The trend slots are null, and the single low and high indexes go into the last two
		// slots.
		YAxis yAxis = new YAxis(0, null, null, lowPoints, highPoints);
		Axes axes = new Axes(xAxis, yAxis);

		return new Highlighters(axes);
	}
}
