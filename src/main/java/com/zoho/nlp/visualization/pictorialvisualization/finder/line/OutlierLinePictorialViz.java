/*
 * Turns a time-series outlier insight into line-chart parts: one series per data-points pair,
 * metadata and highlighters. Each override delegates to a helper that reads the Outliers, plus the
 * measure or date dimension, from either of the two outlier insight types. Chart data adds tooltip
 * columns holding the expected value and the deviation percentage for points whose x value is an
 * upper or lower anomaly key. Highlighters place tick labels at the chart indices of those anomaly
 * keys.
 */
package com.zoho.nlp.visualization.pictorialvisualization.finder.line;

import com.zoho.nlp.computationengine.Outliers;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.insightdata.CriteriaTSOutlierInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.TimeSeriesOutliersInsight;
import com.zoho.nlp.visualization.pictorialvisualization.chart.chartdata.ChartData;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.Axes;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.Highlighters;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.XAxis;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.YAxis;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.YAxisTicklabel;
import com.zoho.nlp.visualization.pictorialvisualization.chart.metadata.MetaData;
import com.zoho.nlp.visualization.pictorialvisualization.finder.PictorialVizUtil;
import com.zoho.nlp.visualization.util.ValueFormatUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OutlierLinePictorialViz extends LinePictorialViz
{
	@Override
	public ChartData[] getChartData(DescriptiveID insightData)
	{
		return getChartDataDefault(insightData);
	}
	
	@Override
	public MetaData getMetaData(DescriptiveID insightData)
	{
		return getMetaDataDefault(insightData);
	}

	
	@Override
	public Highlighters getHighlighters(DescriptiveID insightData)
	{
		return getHighLightersDefault(insightData);
	}

	/**
	 * The series name is the date dimension's display name, followed by the unit from
	 * getFunctionName in parentheses when there is one, for example "Order Date (Months)" for a
	 * MONTH dimension. If insightData is neither outlier type, outliers and insightDimension stay
	 * null and the first dereference throws NullPointerException.
	 */
	private ChartData[] getChartDataDefault(DescriptiveID insightData)
	{
		Outliers outliers = null;
		
		InsightMeasure insightMeasure = null;
		
		InsightDimension insightDimension = null;
		
		if(insightData instanceof TimeSeriesOutliersInsight)
		{
			TimeSeriesOutliersInsight timeSeriesOutliersInsight = (TimeSeriesOutliersInsight)insightData;
			outliers = timeSeriesOutliersInsight.getOutliers();
			insightMeasure = timeSeriesOutliersInsight.getMeasure();
			insightDimension = timeSeriesOutliersInsight.getDateDimension();
		}
		else if(insightData instanceof CriteriaTSOutlierInsight)
		{
			CriteriaTSOutlierInsight criteriaTSOutlierInsight = (CriteriaTSOutlierInsight)insightData;
			outliers = criteriaTSOutlierInsight.getOutliers();
			insightMeasure = criteriaTSOutlierInsight.getMeasure();
			insightDimension = criteriaTSOutlierInsight.getDateDimension();
		}
		String seriesName = insightDimension.getDisplayColumnName();
		if(getFunctionName(insightDimension.getFunction()) != null)
		{
			seriesName = seriesName +" ("+getFunctionName(insightDimension.getFunction())+")";
		}
		
		List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPointsPairs = outliers.getDataPoints();
		int seriesIndex = 0;
		List<ChartData> chartDataList = new ArrayList<ChartData>();

		for(Pair<ComputationColumn[], List<List<Object[]>>> dataPointsPair : dataPointsPairs)
		{
			List<List<Object[]>> modifiedDataPointsPair = ValueFormatUtil.getDataPointsWithYAxisLabel(dataPointsPair.getSecond(), insightMeasure, insightData.getInsightsOverallConfiguration().getLanguage(), insightData.getInsightsOverallConfiguration().getCountryCode());
			// Tooltips are attached after the y-axis label formatting, so they work on the
			// formatted point list.
			modifiedDataPointsPair = getOutlierDataPoints(modifiedDataPointsPair, outliers);
			chartDataList.add(new ChartData("line", seriesIndex++,seriesName, modifiedDataPointsPair));
		}
		return chartDataList.toArray(new ChartData[0]);

	}

	/**
	 * Builds a single point list from the first inner list only. Each output point keeps columns
	 * 0, 1 and 3, blanks column 2, and appends an expected value and a deviation string. Column 0
	 * is looked up as a key in the anomaly maps, so it must equal the map's String key.
	 */
	private List<List<Object[]>> getOutlierDataPoints(List<List<Object[]>> dataPointsArrayListOfList, Outliers outliers) 
	{
		List<List<Object[]>> modifiedDataPointsPair = new ArrayList<List<Object[]>>();
		List<Object[]> dataPairList = new LinkedList<Object[]>();
		for(int i = 0; i < dataPointsArrayListOfList.get(0).size(); i++)
		{
			//For Upper Anomalies
			if(outliers.getUpperAnomalies().keySet().contains(dataPointsArrayListOfList.get(0).get(i)[0])) 
			{
					// Upper anomalies are checked first, so a key present in both maps is shown
					// with its upper-anomaly values. Expected is formatted in shorthand notation,
					// and DeviationPercentage is formatted to two-decimal precision with a percent
					// sign appended.
					Map<String, Double> outlierToolTipMap = outliers.getUpperAnomalies().get(dataPointsArrayListOfList.get(0).get(i)[0]);					
					Object[] newDataPairArray = {dataPointsArrayListOfList.get(0).get(i)[0],dataPointsArrayListOfList.get(0).get(i)[1],"",dataPointsArrayListOfList.get(0).get(i)[3],ValueFormatUtil.formatToShortHandNotation(outlierToolTipMap.get("Expected"), 2),ValueFormatUtil.formatToPrecision(outlierToolTipMap.get("DeviationPercentage"), 2)+"%"};
					dataPairList.add(newDataPairArray);
			}
			//For Lower Anomalies
			else if(outliers.getLowerAnomalies().keySet().contains(dataPointsArrayListOfList.get(0).get(i)[0]))
			{
					Map<String, Double> outlierToolTipMap = outliers.getLowerAnomalies().get(dataPointsArrayListOfList.get(0).get(i)[0]);
					Object[] newDataPairArray = {dataPointsArrayListOfList.get(0).get(i)[0],dataPointsArrayListOfList.get(0).get(i)[1],"",dataPointsArrayListOfList.get(0).get(i)[3],ValueFormatUtil.formatToShortHandNotation(outlierToolTipMap.get("Expected"), 2),ValueFormatUtil.formatToPrecision(outlierToolTipMap.get("DeviationPercentage"), 2)+"%"};
					dataPairList.add(newDataPairArray);
			}
			//For All Other Points
			else
			{
					// Ordinary points reuse their own column 3 as the expected value and show a
					// "0%" deviation, so every point has the same six-element shape.
					Object[] newDataPairArray = {dataPointsArrayListOfList.get(0).get(i)[0],dataPointsArrayListOfList.get(0).get(i)[1],"",dataPointsArrayListOfList.get(0).get(i)[3],dataPointsArrayListOfList.get(0).get(i)[3],"0%"};
					dataPairList.add(newDataPairArray);
			}
			
		}
		modifiedDataPointsPair.add(dataPairList);
		
		return modifiedDataPointsPair;
	}

	/**
	 * Metadata is the measure plus the distinct computation columns gathered across every
	 * data-points pair.
	 */
	private MetaData getMetaDataDefault(DescriptiveID insightData) 
	{
		Outliers outliers = null;
		
		insightData.getInsightsOverallConfiguration().getLanguage();
		insightData.getInsightsOverallConfiguration().getCountryCode();
		
		InsightMeasure insightMeasure = null;
		
		if(insightData instanceof TimeSeriesOutliersInsight)
		{
			TimeSeriesOutliersInsight timeSeriesOutliersInsight = (TimeSeriesOutliersInsight)insightData;
			outliers = timeSeriesOutliersInsight.getOutliers();
			insightMeasure = timeSeriesOutliersInsight.getMeasure();
		}
		else if(insightData instanceof CriteriaTSOutlierInsight)
		{
			CriteriaTSOutlierInsight criteriaTSOutlierInsight = (CriteriaTSOutlierInsight)insightData;
			outliers = criteriaTSOutlierInsight.getOutliers();
			insightMeasure = criteriaTSOutlierInsight.getMeasure();
		}
		
		List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPointsPair = outliers.getDataPoints();
		
		return PictorialVizUtil.getDefaultMetaData(insightMeasure,PictorialVizUtil.getDistinctComputationCol(dataPointsPair));
	}

	
	/**
	 * Builds one YAxis per series. xAxis is replaced on each pass, so the returned Axes holds the
	 * x axis of the last series. The date function taken from the date dimension lets
	 * getIndexValueMap match anomaly keys to chart positions.
	 */
	private Highlighters getHighLightersDefault(DescriptiveID insightData) 
	{
		Outliers outliers = null;
		Function function = null;
		if(insightData instanceof TimeSeriesOutliersInsight)
		{
			TimeSeriesOutliersInsight timeSeriesOutliersInsight = (TimeSeriesOutliersInsight)insightData;
			outliers = timeSeriesOutliersInsight.getOutliers();
			function = ComputationEngineConversion.getComputationColumnFunction(timeSeriesOutliersInsight.getDateDimension().getFunction());
		}
		else if(insightData instanceof CriteriaTSOutlierInsight)
		{
			CriteriaTSOutlierInsight criteriaTSOutlierInsight = (CriteriaTSOutlierInsight)insightData;
			outliers = criteriaTSOutlierInsight.getOutliers();
			function = ComputationEngineConversion.getComputationColumnFunction(criteriaTSOutlierInsight.getDateDimension().getFunction());
		}
		
		CEConfiguration ceConfiguration = insightData.getInsightsOverallConfiguration().getcNEngineConfiguration();

		XAxis xAxis = null;
		List<YAxis> yAxisList = new ArrayList<YAxis>();
		int seriesIndex = 0;
		for(Pair<ComputationColumn[], List<List<Object[]>>> dataPointsPair : outliers.getDataPoints())
		{
			BidirectionalMap<String, Integer> indexValueMap = PictorialVizUtil.getIndexValueMap(dataPointsPair.getSecond().get(0), function,ceConfiguration);
			
			// Sorted measure values give the minimum and maximum for the y tick label range; an
			// empty list would fail at get(0).
			List<BigDecimal> valuesList = PictorialVizUtil.getMeasureValues(dataPointsPair.getSecond().get(0));
			Collections.sort(valuesList);
			YAxisTicklabel yAxisTicklabel = new YAxisTicklabel(valuesList.get(0), valuesList.get(valuesList.size()-1));
			
			Integer minValIndex  = null;
			Integer maxValIndex  = null;
			
			List<Integer> tickLabels = new ArrayList<Integer>();

			// Lower anomalies are collected before upper ones, and a null or empty map is skipped.
			// minValIndex and maxValIndex end up holding the index of the last key visited in each
			// map, or null when that map added nothing.
			if(!(outliers.getLowerAnomalies() == null) && outliers.getLowerAnomalies().size() > 0)
			{
				for(String key : outliers.getLowerAnomalies().keySet()) 
				{
					minValIndex = indexValueMap.getVal(key);
					tickLabels.add(minValIndex);
				}
			}
			if(!(outliers.getUpperAnomalies() == null) && outliers.getUpperAnomalies().size() > 0)
			{
				for(String key : outliers.getUpperAnomalies().keySet()) 
				{
					maxValIndex = indexValueMap.getVal(key);
					tickLabels.add(maxValIndex);
				}
			}

			// Sorting and then passing through a LinkedHashSet yields ascending indices with no
			// duplicates. Example: a lower anomaly at index 4 and upper anomalies at 9 and 2 give
			// ticks 2, 4, 9.
			Collections.sort(tickLabels);
			boolean showticklabel = true;
			boolean showdatalabel = false;
			tickLabels = new ArrayList<Integer>(new LinkedHashSet<Integer>(tickLabels));
			// Tick labels are shown at the anomaly indices while data labels stay off. The same
			// list serves both x-axis arguments and the y axis.
			xAxis = new XAxis(showticklabel,tickLabels,showdatalabel, tickLabels);
			
			YAxis yAxis = new YAxis(seriesIndex++,null,minValIndex,maxValIndex,null,true,tickLabels,null,yAxisTicklabel);	
			yAxisList.add(yAxis);
		}
		Axes axes = new Axes(xAxis,yAxisList.toArray(new YAxis[0]));
		return new Highlighters(axes);

	}
	

	/**
	 * Maps the dimension's date function to a plural unit word for the series name. Absolute and
	 * plain variants share a word, DAY and FULLDATE both give "Days", and any other function
	 * returns null, so no suffix is added.
	 */
	private String getFunctionName(com.zoho.nlp.function.Function dateFunction) {
		switch(dateFunction) {
			case YEAR:
				return "Years";
			case QUARTER:
			case ABS_QUARTER:
				return "Quarters";
			case MONTH:
			case ABS_MONTH:
				return "Months";
			case WEEK:
			case ABS_WEEK:
				return "Weeks";
			case DAY:
			case FULLDATE:
				return "Days";
			default:
				return null;	
		}
	}
}
