/*
 * Turns a time-series forecast insight into line-chart parts: data points for each series, chart
 * metadata and highlighters. Each public override delegates to a static helper. That helper first
 * pulls the ForecastResult, plus the measure or date function, out of either of the two forecast
 * insight types, so the insight must be one of those two. Chart data treats the last three points
 * of each series as the forecast: it labels them with the signed change percentages from the
 * result set and marks the earlier points as disabled. Highlighters use the same result set to
 * choose the x and y tick indices, the trend direction and the forecast period band.
 */
package com.zoho.nlp.visualization.pictorialvisualization.finder.line;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.insightdata.CriteriaTimeSeriesForecastInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.TimeSeriesForecastInsight;
import com.zoho.nlp.insights.timeseries.ForecastData;
import com.zoho.nlp.insights.timeseries.ForecastResult;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.visualization.pictorialvisualization.chart.chartdata.ChartData;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.Axes;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.DownTrend;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.ForecastPeriod;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.Highlighters;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.TrendMark;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.UpTrend;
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

public class ForecastLinePictorialViz extends LinePictorialViz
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
		return getHighlightersDefault(insightData);
	}
	
	/**
	 * Builds one line series per data-points pair, numbered from 0 in pair order. Language and
	 * country code feed the y-axis label formatting and are passed on to the forecast labelling.
	 * If insightData is neither forecast type, forecastResult stays null and the getDataPoints
	 * call throws NullPointerException.
	 */
	private static ChartData[] getChartDataDefault(DescriptiveID insightData) 
	{
		ForecastResult forecastResult = null;
		InsightMeasure insightMeasure = null;
		Language language = insightData.getInsightsOverallConfiguration().getLanguage();
		String countryCode = insightData.getInsightsOverallConfiguration().getCountryCode();
		
		if(insightData instanceof TimeSeriesForecastInsight)
		{
			TimeSeriesForecastInsight timeSeriesForecastInsight = (TimeSeriesForecastInsight)insightData;
			forecastResult = timeSeriesForecastInsight.getForecastResult();
			insightMeasure = timeSeriesForecastInsight.getMeasure();
		}
		else if(insightData instanceof CriteriaTimeSeriesForecastInsight)
		{
			CriteriaTimeSeriesForecastInsight criteriaTimeSeriesForecastInsight = (CriteriaTimeSeriesForecastInsight)insightData;
			forecastResult = criteriaTimeSeriesForecastInsight.getForecastResult();
			insightMeasure = criteriaTimeSeriesForecastInsight.getMeasure();
		}
		
		List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPointsPairs = forecastResult.getDataPoints();
		int seriesIndex = 0;
		List<ChartData> chartDataList = new ArrayList<ChartData>();

		
		for(Pair<ComputationColumn[], List<List<Object[]>>> dataPointsPair : dataPointsPairs)
		{
			// Y-axis label formatting runs first. The next step copies columns 0, 1 and 3 of each
			// formatted point and replaces column 2 with the forecast label.
			List<List<Object[]>> modifiedDataPointsPair = ValueFormatUtil.getDataPointsWithYAxisLabel(dataPointsPair.getSecond(), insightMeasure, language, countryCode);
			List<List<Object[]>> dataPointsWithXYValues = getDataPointsWithXYAxisValues(modifiedDataPointsPair,forecastResult.getResultSet(),language,countryCode);
			
			chartDataList.add(new ChartData("line", seriesIndex++, dataPointsWithXYValues));
		}
		
		return chartDataList.toArray(new ChartData[0]);
	}

	
	/**
	 * Metadata comes from the measure plus the distinct computation columns collected across all
	 * data-points pairs; no per-series formatting is involved.
	 */
	private static MetaData getMetaDataDefault(DescriptiveID insightData) 
	{
		ForecastResult forecastResult = null;
		InsightMeasure insightMeasure = null;
		
		if(insightData instanceof TimeSeriesForecastInsight)
		{
			TimeSeriesForecastInsight timeSeriesForecastInsight = (TimeSeriesForecastInsight)insightData;
			forecastResult = timeSeriesForecastInsight.getForecastResult();
			insightMeasure = timeSeriesForecastInsight.getMeasure();
		}
		else if(insightData instanceof CriteriaTimeSeriesForecastInsight)
		{
			CriteriaTimeSeriesForecastInsight criteriaTimeSeriesForecastInsight = (CriteriaTimeSeriesForecastInsight)insightData;
			forecastResult = criteriaTimeSeriesForecastInsight.getForecastResult();
			insightMeasure = criteriaTimeSeriesForecastInsight.getMeasure();
		}
		List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPointsPair = forecastResult.getDataPoints();
		
		return PictorialVizUtil.getDefaultMetaData(insightMeasure,PictorialVizUtil.getDistinctComputationCol(dataPointsPair));
	}
		
		
	
	
	/**
	 * Builds one YAxis per series and a single XAxis. Because xAxis is reassigned on each pass,
	 * the returned Axes carries the x axis built for the last series. The date function comes from
	 * the insight's dimension and, together with the engine configuration, turns dates into the
	 * keys of the index map.
	 */
	private static Highlighters getHighlightersDefault(DescriptiveID insightData) 
	{
		ForecastResult forecastResult = null;
		Function function = null;
		List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPointsPairs = null;
		if(insightData instanceof TimeSeriesForecastInsight)
		{
			TimeSeriesForecastInsight timeSeriesForecastInsight = (TimeSeriesForecastInsight)insightData;
			forecastResult = timeSeriesForecastInsight.getForecastResult();
			function = ComputationEngineConversion.getComputationColumnFunction(timeSeriesForecastInsight.getDimension().getFunction());
			dataPointsPairs = timeSeriesForecastInsight.getForecastResult().getDataPoints();
		}
		else if(insightData instanceof CriteriaTimeSeriesForecastInsight)
		{
			CriteriaTimeSeriesForecastInsight criteriaTimeSeriesForecastInsight = (CriteriaTimeSeriesForecastInsight)insightData;
			forecastResult = criteriaTimeSeriesForecastInsight.getForecastResult();
			function = ComputationEngineConversion.getComputationColumnFunction(criteriaTimeSeriesForecastInsight.getDimension().getFunction());
			dataPointsPairs = criteriaTimeSeriesForecastInsight.getForecastResult().getDataPoints();
		}
		
		CEConfiguration ceConfiguration = insightData.getInsightsOverallConfiguration().getcNEngineConfiguration();
		
		XAxis xAxis = null;
		List<YAxis> yAxisList = new ArrayList<YAxis>();
		int seriesIndex = 0;
		for(Pair<ComputationColumn[], List<List<Object[]>>> dataPointsPair : dataPointsPairs)
		{
			// Maps each date key of the first point list to its position on the chart, so that
			// forecast dates can be turned into point indices.
			BidirectionalMap<String, Integer> indexValueMap = PictorialVizUtil.getIndexValueMap(dataPointsPair.getSecond().get(0),function,ceConfiguration,true);
			Integer minValIndex  = null;
			Integer maxValIndex  = null;
			
			List<Integer> XAxisTickLabels = new LinkedList<Integer>();
			List<Integer> YAxisTickLabels = new LinkedList<Integer>();
			
			// Sorting the measure values gives the smallest and largest, which bound the y tick
			// label range.
			List<BigDecimal> valuesList =PictorialVizUtil.getMeasureValues(dataPointsPair.getSecond().get(0));
			Collections.sort(valuesList);
			YAxisTicklabel yAxisTicklabel = new YAxisTicklabel(valuesList.get(0),valuesList.get(valuesList.size()-1));
			
			// Dates stored as milliseconds are converted with the date function so they match the
			// map's keys; otherwise the raw date string is used.
			String dateValue = forecastResult.isDateInMS() ? PictorialVizUtil.MSDateConversion(String.valueOf(forecastResult.getResultSet()[0].getDate()), function, ceConfiguration) : String.valueOf(forecastResult.getResultSet()[0].getDate());
			minValIndex = indexValueMap.getVal(dateValue);
			
			// Adding the point just before the first forecast date labels the last actual value
			// next to the forecast. When the forecast starts at index 0 there is no earlier point
			// to add.
			if(minValIndex>0)
			{
				minValIndex--;
				XAxisTickLabels.add(minValIndex);
			}
			
			// Every forecast date gets a tick on both axes. Example: forecast dates at indices 10,
			// 11 and 12 give x ticks 9, 10, 11, 12 and y ticks 10, 11, 12.
			for(ForecastData forecastData : forecastResult.getResultSet())
			{
				String dateValue1 = forecastResult.isDateInMS() ? PictorialVizUtil.MSDateConversion(String.valueOf(forecastData.getDate()), function, ceConfiguration) : String.valueOf(forecastData.getDate());
				XAxisTickLabels.add(indexValueMap.getVal(dateValue1));
				YAxisTickLabels.add(indexValueMap.getVal(dateValue1));
			}
			Collections.sort(XAxisTickLabels);
			Collections.sort(YAxisTickLabels);
			
			// The lists are already sorted, so the LinkedHashSet drops duplicates while keeping
			// ascending order.
			XAxisTickLabels = new ArrayList<Integer>(new LinkedHashSet<Integer>(XAxisTickLabels));
			YAxisTickLabels = new ArrayList<Integer>(new LinkedHashSet<Integer>(YAxisTickLabels));
			xAxis = new XAxis(true,XAxisTickLabels,true,YAxisTickLabels);
			TrendMark trendMark = null;
			ForecastPeriod forecastPeriod = null;
			// Only the first forecast entry's change percentage sets the direction. The trend
			// spans the first to the last x tick. The forecast period covers the last three
			// points, size-3 to size-1, matching the three points labelled in the chart data. A
			// change of exactly zero leaves both trendMark and forecastPeriod null.
			if(forecastResult.getResultSet()[0].getAbsouluteChangePct()>0d)
			{
				List<UpTrend> upTrendList = new ArrayList<UpTrend>();
				UpTrend upTrend = new UpTrend(XAxisTickLabels.get(0),XAxisTickLabels.get(XAxisTickLabels.size()-1));
				upTrendList.add(upTrend);
				trendMark = new TrendMark(null,upTrendList );	
				forecastPeriod = new ForecastPeriod(dataPointsPair.getSecond().get(0).size()-3,dataPointsPair.getSecond().get(0).size()-1,"increasing");
			}
			else if(forecastResult.getResultSet()[0].getAbsouluteChangePct()<0d)
			{
				List<DownTrend> downTrendList = new ArrayList<DownTrend>();
				DownTrend downTrend = new DownTrend(XAxisTickLabels.get(0),XAxisTickLabels.get(XAxisTickLabels.size()-1));
				downTrendList.add(downTrend);
				trendMark = new TrendMark(downTrendList, null);
				forecastPeriod = new ForecastPeriod(dataPointsPair.getSecond().get(0).size()-3,dataPointsPair.getSecond().get(0).size()-1,"decreasing");

			}
			YAxis yAxis = new YAxis(seriesIndex++,trendMark,null,null,null,true	,YAxisTickLabels,null,yAxisTicklabel);
			yAxis.setForecastPeriod(forecastPeriod);
			yAxisList.add(yAxis);
		}
		Axes axes = new Axes(xAxis,yAxisList.toArray(new YAxis[0]));
		return new Highlighters(axes);
	}

	/**
	 * Returns a single point list built only from dataPoints.get(0). Each of the last three points
	 * takes the next ForecastData in order, so forecastData needs at least as many entries as
	 * there are points treated as forecast (three, or fewer when the list is shorter). The change
	 * percentage is formatted to zero decimals, rounded and shown with a percent sign: 13.0
	 * becomes "+13%", -4.0 becomes "-4%", and 0.0 becomes "0%" because only positive values get a
	 * plus.
	 */
	private static List<List<Object[]>> getDataPointsWithXYAxisValues(
			List<List<Object[]>> dataPoints,
			ForecastData[] forecastData, Language language, String countryCode) 
	{
		List<List<Object[]>> modifiedDataPoints = new LinkedList<List<Object[]>>();
		List<Object[]> dataPairList = new LinkedList<Object[]>();
		int forecastIndex=0;
		for(int i = 0; i < dataPoints.get(0).size(); i++)
		{
			if(i >= (dataPoints.get(0).size() - 3))
			{	
				Double value = ValueFormatUtil.formatToPrecision(forecastData[forecastIndex++].getAbsouluteChangePct(),0);
				String formattedValue =  String.valueOf(Math.round(value));
				if(value>0.0)
				{
					formattedValue="+"+formattedValue+"%";
				}
				else 
				{
					formattedValue=formattedValue+"%";
				}
				Object[] newDataPairArray = {dataPoints.get(0).get(i)[0],dataPoints.get(0).get(i)[1],formattedValue,dataPoints.get(0).get(i)[3]};
				dataPairList.add(newDataPairArray);
			} 
			else
			{
				// Earlier points keep an empty label and carry a fifth element, "disablePoint",
				// which the forecast points lack.
				Object[] newDataPairArray = {dataPoints.get(0).get(i)[0],dataPoints.get(0).get(i)[1],"",dataPoints.get(0).get(i)[3],"disablePoint"};
				dataPairList.add(newDataPairArray);
			}
				
		}
		modifiedDataPoints.add(dataPairList);
		
		return modifiedDataPoints;
	}
	
}
