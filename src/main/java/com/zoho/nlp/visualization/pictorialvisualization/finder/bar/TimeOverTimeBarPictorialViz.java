/*
 * Builds line-series chart data, default metadata and axis highlighters for time-over-time and
 * year-over-year growth insights. Each public method first takes the growth result, date function,
 * engine configuration and measure from whichever of the two insight types it receives. It then
 * treats each data point pair of the growth result as one series. The lowest and highest growth
 * categories are mapped to point positions through PictorialVizUtil.getIndexValueMap. getChartData
 * flags those positions with disablePoint, while getHighlighters places tick labels, data labels
 * and up and down trend marks around them. Where the category growth map has a growth figure for a
 * point, that figure replaces the point's third field as a signed percentage label.
 */
package com.zoho.nlp.visualization.pictorialvisualization.finder.bar;

import com.zoho.nlp.computationengine.TimeOverTimeGrowth;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.TimeOverTimeInsight;
import com.zoho.nlp.insights.insightdata.YearOverYearInsight;
import com.zoho.nlp.visualization.pictorialvisualization.chart.chartdata.ChartData;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.Axes;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.DownTrend;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.Highlighters;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.TrendMark;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.UpTrend;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.XAxis;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.YAxis;
import com.zoho.nlp.visualization.pictorialvisualization.chart.metadata.MetaData;
import com.zoho.nlp.visualization.pictorialvisualization.finder.PictorialVizUtil;
import com.zoho.nlp.visualization.util.ValueFormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class TimeOverTimeBarPictorialViz extends BarPictorialViz {

	/**
	 * Each data point pair becomes one series, numbered from 0 in iteration order. Points first
	 * get y-axis labels for the insight's language and country code, then growth labels and
	 * disablePoint flags from getModifiedDataPointsWithXYLabels.
	 */
	@Override
	public ChartData[] getChartData(DescriptiveID insightData) {
		TimeOverTimeGrowth timeOverTimeGrowth = null;
		Function function = null;
		CEConfiguration ceConfiguration = null;
		InsightMeasure insightMeasure = null;
		// Only these two insight types are read; for any other DescriptiveID the four locals stay
		// null.
		if (insightData instanceof TimeOverTimeInsight timeOverTimeInsight) {
			timeOverTimeGrowth  = timeOverTimeInsight.getTimeOverTimeGrowth();
			// The date dimension's function is converted to the computation engine's Function so
			// that points can later be matched to growth category keys through getIndexValueMap.
			function = ComputationEngineConversion.getComputationColumnFunction(timeOverTimeInsight.getDateDimension().getFunction());
			ceConfiguration = timeOverTimeInsight.getInsightsOverallConfiguration().getcNEngineConfiguration();
			insightMeasure = timeOverTimeInsight.getInsightMeasure(); 
		} else if(insightData instanceof YearOverYearInsight yearOverYearInsight) {
			timeOverTimeGrowth  = yearOverYearInsight.getTimeOverTimeGrowth();
			function = ComputationEngineConversion.getComputationColumnFunction(yearOverYearInsight.getDateDimension().getFunction());
			ceConfiguration = yearOverYearInsight.getInsightsOverallConfiguration().getcNEngineConfiguration();
			insightMeasure = yearOverYearInsight.getMeasure(); 
		}
		List<ChartData> chartDataList = new ArrayList<>();
		int seriesIndex = 0;
		for (Pair<ComputationColumn[], List<List<Object[]>>> dataPointsPair : timeOverTimeGrowth.getDataPoints() ) {
			List<List<Object[]>> modifiedDataPointsPair = ValueFormatUtil.getDataPointsWithYAxisLabel(dataPointsPair.getSecond(), insightMeasure, insightData.getInsightsOverallConfiguration().getLanguage(), insightData.getInsightsOverallConfiguration().getCountryCode());
			modifiedDataPointsPair = getModifiedDataPointsWithXYLabels(modifiedDataPointsPair, timeOverTimeGrowth, function, ceConfiguration);
			// The series type is "line" and the index increments per pair, so the n-th pair
			// becomes series n.
			chartDataList.add(new ChartData("line", seriesIndex++, modifiedDataPointsPair));
		}
		return chartDataList.toArray(new ChartData[0]);
	}

	/**
	 * Metadata depends only on the measure and the distinct computation columns across all data
	 * point pairs.
	 */
	@Override
	public MetaData getMetaData(DescriptiveID insightData) {
		List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPointsPair;
		TimeOverTimeGrowth timeOverTimeGrowth = null;
		String language = insightData.getInsightsOverallConfiguration().getLanguage();
		String countryCode = insightData.getInsightsOverallConfiguration().getCountryCode();
		InsightMeasure insightMeasure = null;
		if (insightData instanceof TimeOverTimeInsight timeOverTimeInsight) {
			timeOverTimeGrowth = timeOverTimeInsight.getTimeOverTimeGrowth();
			insightMeasure = timeOverTimeInsight.getInsightMeasure();
		} else if (insightData instanceof YearOverYearInsight yearOverYearInsight) {
			timeOverTimeGrowth = yearOverYearInsight.getTimeOverTimeGrowth();
			insightMeasure = yearOverYearInsight.getMeasure();
		}
		dataPointsPair = timeOverTimeGrowth.getDataPoints();
		return PictorialVizUtil.getDefaultMetaData(insightMeasure, PictorialVizUtil.getDistinctComputationCol(dataPointsPair)); 
	}

	@Override
	public Highlighters getHighlighters(DescriptiveID insightData) {
		TimeOverTimeGrowth timeOverTimeGrowth = null;
		Function function = null;
		CEConfiguration ceConfiguration = null;
		InsightMeasure insightMeasure = null;
		if (insightData instanceof TimeOverTimeInsight timeOverTimeInsight) {
			timeOverTimeGrowth  = timeOverTimeInsight.getTimeOverTimeGrowth();
			function = ComputationEngineConversion.getComputationColumnFunction(timeOverTimeInsight.getDateDimension().getFunction());
			ceConfiguration = timeOverTimeInsight.getInsightsOverallConfiguration().getcNEngineConfiguration();
			insightMeasure = timeOverTimeInsight.getInsightMeasure(); 
		} else if(insightData instanceof YearOverYearInsight yearOverYearInsight) {
			timeOverTimeGrowth  = yearOverYearInsight.getTimeOverTimeGrowth();
			function = ComputationEngineConversion.getComputationColumnFunction(yearOverYearInsight.getDateDimension().getFunction());
			ceConfiguration = yearOverYearInsight.getInsightsOverallConfiguration().getcNEngineConfiguration();
			insightMeasure = yearOverYearInsight.getMeasure(); 
		}
		// Both extreme categories are resolved once and reused for every series.
		// getModifiedDataPointsWithXYLabels makes the same calls with false, so the highlighted
		// points match the disabled points.
		String lowGrowthDate = timeOverTimeGrowth.getLowestGrowthCategory(false);
		String highGrowthDate = timeOverTimeGrowth.getHighestGrowthCategory(false);
		XAxis xAxis = null;
		List<YAxis> yAxisList = new ArrayList<>();
		int seriesIndex = 0;
		for (Pair<ComputationColumn[], List<List<Object[]>>> dataPointsPair : timeOverTimeGrowth.getDataPoints() ) {
			// Positions come only from the series' first point list, which is the same list
			// getModifiedDataPointsWithXYLabels indexes.
			BidirectionalMap<String, Integer> indexValueMap = PictorialVizUtil.getIndexValueMap(dataPointsPair.getSecond().get(0), function, ceConfiguration);
			Integer minValIndex = indexValueMap.getVal(lowGrowthDate);
			Integer maxValIndex = indexValueMap.getVal(highGrowthDate);
			List<Integer> tickLabels = new ArrayList<>();
			tickLabels.add(minValIndex);
			tickLabels.add(maxValIndex);
			// The point before each extreme also gets a tick, so the step into it is labelled.
			// Position 0 has no predecessor.
			if (minValIndex != 0) {
				tickLabels.add(minValIndex - 1);
			}
			if(maxValIndex != 0) {
				tickLabels.add(maxValIndex - 1);
			}
			Collections.sort(tickLabels);
			List<Integer> dataLabels = new ArrayList<>();
			// Sorting before the LinkedHashSet keeps the ticks ascending after duplicates drop.
			// For example, min 3 and max 4 give [3, 4, 2, 3], which sorts to [2, 3, 3, 4] and
			// deduplicates to [2, 3, 4].
			tickLabels = new ArrayList<Integer>(new LinkedHashSet<Integer>(tickLabels));
			dataLabels.add(minValIndex);
			dataLabels.add(maxValIndex);
			// Holds only the two extremes, or one entry when both are the same position.
			dataLabels = new ArrayList<Integer>(new LinkedHashSet<Integer>(dataLabels));
			Collections.sort(dataLabels);
			// xAxis is rebuilt on each pass, so the Axes below keeps the last series' x axis.
			xAxis = new XAxis(true, tickLabels, true, dataLabels);
			TrendMark trendMark = null;
			String type = null;
			List<UpTrend> upTrendList = new ArrayList<>();
			UpTrend upTrend = null;
			DownTrend downTrend = null;
			// A trend spans from the previous point to the extreme and collapses to one point at
			// position 0. For example, max 0 gives UpTrend(0, 0) and min 5 gives DownTrend(4, 5).
			if (maxValIndex != 0) {
				upTrend = new UpTrend(maxValIndex - 1, maxValIndex);
			} else {
				upTrend = new UpTrend(maxValIndex, maxValIndex);
			}
			if (minValIndex != 0) {
				downTrend = new DownTrend(minValIndex - 1, minValIndex);
			} else {
				downTrend = new DownTrend(minValIndex, minValIndex);
			}
			upTrendList.add(upTrend);
			List<DownTrend> downTrendList = new ArrayList<>();
			downTrendList.add(downTrend);
			trendMark = new TrendMark(downTrendList, upTrendList);
			// One y axis per series, indexed like the chart data series, carrying only the trend
			// mark.
			YAxis yAxis = new YAxis(seriesIndex++, trendMark, null, null, null, false, null, type, null);
			yAxisList.add(yAxis);
		}
		Axes axes = new Axes(xAxis, yAxisList.toArray(new YAxis[0]));
		return new Highlighters(axes);
	}	
	
	/**
	 * Rewrites only the first point list of a series into a new single-list result, finding each
	 * point's category through the same index map getHighlighters uses. Each point needs at least
	 * four fields, and fields 0, 1 and 3 are copied unchanged.
	 */
	private List<List<Object[]>> getModifiedDataPointsWithXYLabels(List<List<Object[]>> dataPointsListOfListArray, TimeOverTimeGrowth timeOverTimeGrowth, Function function, CEConfiguration ceConfiguration) {
			BidirectionalMap<String, Integer> indexValueMap = PictorialVizUtil.getIndexValueMap(dataPointsListOfListArray.get(0), function, ceConfiguration);
			List<List<Object[]>> modifiedDataPointsListOfListArray = new ArrayList<>();
			List<Object[]> modifiedDataPointsListArray = new ArrayList<>();
			int index = 0;
			Map<String, Pair<String,String>> categoryGrowthMap = timeOverTimeGrowth.getCategoryGrowthMap();
			String lowGrowthDate = timeOverTimeGrowth.getLowestGrowthCategory(false);
			String highGrowthDate = timeOverTimeGrowth.getHighestGrowthCategory(false);
			Integer minValIndex = indexValueMap.getVal(lowGrowthDate);
			Integer maxValIndex = indexValueMap.getVal(highGrowthDate);
			for (int i = 0; i < dataPointsListOfListArray.get(0).size(); i++) {
				Object[] dataPointsArray = dataPointsListOfListArray.get(0).get(i);
				// index advances with i, so key is the category at the current position.
				String key = indexValueMap.getKey(index++);
				String growthPct = categoryGrowthMap.containsKey(key)? categoryGrowthMap.get(key).getSecond(): null;
				Object[] objects = null;
				// A growth figure is signed and passed through formatToPrecision with 2. For
				// example, "-5.5" is negated to 5.5, formatted, then prefixed with "-" and
				// suffixed with "%". A zero growth keeps the raw string from the map.
				if (growthPct != null) {
					Double growthPctDouble = Double.parseDouble(growthPct);
					if(growthPctDouble > 0) {
						growthPctDouble = ValueFormatUtil.formatToPrecision(growthPctDouble, 2);
						growthPct = "+" + growthPctDouble + "%"; 
					} else if(growthPctDouble < 0) {
						growthPctDouble = growthPctDouble * -1;
						growthPctDouble = ValueFormatUtil.formatToPrecision(growthPctDouble, 2);
						growthPct = "-" + growthPctDouble + "%";
					}
					objects = new Object[]{dataPointsArray[0], dataPointsArray[1], growthPct, dataPointsArray[3]};
				} else {
					objects = new Object[]{dataPointsArray[0], dataPointsArray[1], dataPointsArray[2], dataPointsArray[3]};
				}
				// Comparing the int with the Integer unboxes the indices. The lowest-growth and
				// highest-growth points gain a fifth "disablePoint" field.
				if (i == minValIndex || i == maxValIndex) {
					objects = new Object[]{objects[0], objects[1], objects[2], objects[3], "disablePoint"};
				}
				modifiedDataPointsListArray.add(objects);
			}
			modifiedDataPointsListOfListArray.add(modifiedDataPointsListArray);
			return modifiedDataPointsListOfListArray;
	}

}
