/*
 * For the INSIGHT_DATE_GROWTH_CASE1_SC label, builds a line chart and default metadata from a
 * LargestSingleInclineDeclineInsight's data points, plus highlighters for its single largest
 * change; for any other label, each public method returns null. The highlighters choose a rise
 * when the largest positive percentage change is above 10, and otherwise a fall when the largest
 * negative one is below -10. They mark one segment when the percentage-change dates equal the
 * value-change dates, and two segments otherwise. If neither threshold is passed, getHighlighters
 * returns null even for a matching label.
 */
package com.zoho.nlp.visualization.pictorialvisualization.finder;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.visualization.narration.InsightData;
import com.zoho.nlp.insights.insightdata.LargestSingleInclineDeclineInsight;
import com.zoho.nlp.visualization.pictorialvisualization.chart.chartdata.ChartData;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.Axes;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.Highlighters;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.XAxis;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.YAxis;
import com.zoho.nlp.visualization.pictorialvisualization.chart.metadata.MetaData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LargestSingleInclineDeclinePictorialViz {
	
	public static ChartData getChartData(InsightData insight) {
		if (insight.getInsightGroup().getInsightLabel().equals("INSIGHT_DATE_GROWTH_CASE1_SC")) {
			return getChartDataDefault(insight);
		} else {
			return null;
		}
	}

	public static MetaData getMetaData(InsightData insight) {
		if (insight.getInsightGroup().getInsightLabel().equals("INSIGHT_DATE_GROWTH_CASE1_SC")) {
			return getMetaDataDefault(insight);
		} else {
			return null;
		}
	}
	
	public static Highlighters getHighlighters(InsightData insight) {
		if (insight.getInsightGroup().getInsightLabel().equals("INSIGHT_DATE_GROWTH_CASE1_SC")) {
			return getHighlightersDefault(insight);
		} else {
			return null;
		}
	}

	private static ChartData getChartDataDefault(InsightData insight) {
		LargestSingleInclineDeclineInsight inSight = (LargestSingleInclineDeclineInsight)insight;
		Pair<ComputationColumn[], List<List<Object[]>>> dataPointsPair = inSight.getDataPoints();
		return new ChartData("line", 0, dataPointsPair.getSecond());
	}
	
	private static MetaData getMetaDataDefault(InsightData insight) {
		LargestSingleInclineDeclineInsight inSight = (LargestSingleInclineDeclineInsight)insight;
		Pair<ComputationColumn[], List<List<Object[]>>> dataPointsPair = inSight.getDataPoints();

		// The measure here comes from getInsightMeasure, not getMeasure as in the other finders.
		return PictorialVizUtil.getDefaultMetaData(inSight.getInsightMeasure(), dataPointsPair, inSight.getInsightsOverallConfiguration().getLanguage(), inSight.getInsightsOverallConfiguration().getCountryCode());
	}
	
	private static Highlighters getHighlightersDefault(InsightData insight) {
		LargestSingleInclineDeclineInsight inSight = (LargestSingleInclineDeclineInsight)insight;
		Pair<ComputationColumn[], List<List<Object[]>>> dataPointsPair = inSight.getDataPoints();

		Double largestNegativePctChg = inSight.getLargestNegativePctChg(); 
		String[] largetNegativePctChgDates = inSight.getLargetNegativePctChgDates();
		
		String[] largestNegativeValChgDates = inSight.getLargestNegativeValChgDates();

		Double largestPositivePctChg = inSight.getLargestPositivePctChg(); 
		String[] largetPositivePctChgDates = inSight.getLargetPositivePctChgDates();
		String[] largestPositiveValChgDates = inSight.getLargestPositiveValChgDates();

		CEConfiguration ceConfiguration = insight.getInsightsOverallConfiguration().getcNEngineConfiguration();
		Function function = ComputationEngineConversion.getComputationColumnFunction(inSight.getFunction());
		// The dates looked up below are keys of this map, built from the first series with the
		// insight's function.
		Map<String, Integer> indexValueMap = PictorialVizUtil.getIndexValueMap(dataPointsPair.getSecond().get(0), function, ceConfiguration);
		
		String[] largestPctChgDates = null;
		String[] largestValChgDates = null;
		boolean isUptrend = false;
		
		// The positive side is checked first and wins. For example, +12.5 and -40 give an uptrend;
		// +8 and -15 give a downtrend; +10 and -10 pass neither strict threshold, so the result is
		// null. A null Double skips its branch.
		if (largestPositivePctChg != null && largestPositivePctChg > 10) {
			largestPctChgDates = largetPositivePctChgDates; 
			largestValChgDates = largestPositiveValChgDates;
			isUptrend = true;
		} else if (largestNegativePctChg != null && largestNegativePctChg < -10) {
			largestPctChgDates = largetNegativePctChgDates; 
			largestValChgDates = largestNegativeValChgDates;
		}
		
		// The arrays stay null when no threshold was passed, and either can also be null if the
		// insight returns a null date array.
		if (largestPctChgDates != null && largestValChgDates != null) {
			// Arrays.equals compares the arrays element by element, but only the first date of
			// each array is used after this point.
			if (Arrays.equals(largestPctChgDates, largestValChgDates)) {
				// Unboxing throws NullPointerException if the date is not in the map, and an empty
				// array throws ArrayIndexOutOfBoundsException.
				int index = indexValueMap.get(largestValChgDates[0]); 
				
				// The segment starts one point earlier. For example, index 5 gives 4→5, while
				// index 0 has no earlier point and collapses to 0→0.
				int beforeIndex = index == 0 ? index : index - 1;
				
				List<Integer> tickLabels = new ArrayList<>();
				tickLabels.add(beforeIndex);
				tickLabels.add(index);

				XAxis xAxis = new XAxis(tickLabels);
				
				List<Integer[]> trendList = new ArrayList<>();
				Integer[] trendPoints = {beforeIndex, index};
				trendList.add(trendPoints);
				YAxis yAxis;
				// The same segment list goes into the up-trend slot (third argument) for a rise,
				// or the down-trend slot (second argument) for a fall.
				if (isUptrend) {
					yAxis = new YAxis(0, null, trendList, null, null);
				} else {
					yAxis = new YAxis(0, trendList, null, null, null);
				}

				Axes axes = new Axes(xAxis, yAxis);

				return new Highlighters(axes);
			} else {
				// The value-change date comes first, then the percentage-change date, and each
				// gets its own getPreviousPoint segment in the same direction's list.
				int index1 = indexValueMap.get(largestValChgDates[0]); 
				int index2 = indexValueMap.get(largestPctChgDates[0]); 
				
				List<Integer> tickLabels = new ArrayList<>();
				tickLabels.add(index1);
				tickLabels.add(index2);

				XAxis xAxis = new XAxis(tickLabels);
				
				List<Integer[]> trendList = new ArrayList<>();
				trendList.add(PictorialVizUtil.getPreviousPoint(index1));
				trendList.add(PictorialVizUtil.getPreviousPoint(index2));
				
				YAxis yAxis;
				if (isUptrend) {
					yAxis = new YAxis(0, null, trendList, null, null);
				} else {
					yAxis = new YAxis(0, trendList, null, null, null);
				}
				
				Axes axes = new Axes(xAxis, yAxis);

				return new Highlighters(axes);
			}
		} else {
			// This is reached when neither threshold was passed, so no highlighters are drawn.
			return null;
		}
		
	}
}
