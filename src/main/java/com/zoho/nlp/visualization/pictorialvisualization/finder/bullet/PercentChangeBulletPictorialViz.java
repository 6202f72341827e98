/*
 * Builds two-point bullet chart data, default metadata and a direction highlighter for
 * percent-change insights. The change is taken either across the last two periods or from the
 * first to the last period with a value. Both insight types supply a category growth map whose
 * pairs hold a measure value first; only that first element is read here. The recent-period path
 * takes the final two keys in the map's iteration order, optionally after removing the current
 * date-time's entry, while the overall path takes the first and last entries that have a value.
 * getHighlighters picks its two values by the same positional rules and reports the direction and
 * size of the change between them.
 */
package com.zoho.nlp.visualization.pictorialvisualization.finder.bullet;

import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.CEdatefunctions;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.PercentChangeOverTimeInsight;
import com.zoho.nlp.insights.insightdata.PercentChangeRecentPeriodInsight;
import com.zoho.nlp.visualization.pictorialvisualization.chart.chartdata.ChartData;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.BulletHighlighters;
import com.zoho.nlp.visualization.pictorialvisualization.chart.metadata.MetaData;
import com.zoho.nlp.visualization.pictorialvisualization.finder.PictorialVizUtil;
import com.zoho.nlp.visualization.util.ValueFormatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PercentChangeBulletPictorialViz extends BulletPictorialViz {

	@Override
	public ChartData[] getChartData(DescriptiveID insightData) {
		List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPointsPairs = null;
		// Starts as an empty array, which is what the caller gets for any other insight type.
		ChartData[] chartDatas = new ArrayList<ChartData>().toArray(new ChartData[0]);
		InsightMeasure insightMeasure = null;
		Map<String, Pair<String, String>> categoryGrowthMap = null;
		if(insightData instanceof PercentChangeRecentPeriodInsight percentChangeRecentPeriodInsight) {
			categoryGrowthMap = percentChangeRecentPeriodInsight.getTimeOverTimeGrowth().getCategoryGrowthMap();
			// The current date-time is formatted with the date dimension's function in the
			// configured time zone so it can be looked up as a key in the growth map.
			String currentDateTime =  CEdatefunctions.getCurrentDateTime(ComputationEngineConversion.getComputationColumnFunction(percentChangeRecentPeriodInsight.getDateDimension().getFunction()), percentChangeRecentPeriodInsight.getInsightsOverallConfiguration().getTimeZone());
			// When the configuration excludes it, the current date's entry is removed in place
			// from the map returned by getCategoryGrowthMap before the last two keys are chosen.
			// This moves the comparison back one period.
			if(percentChangeRecentPeriodInsight.getInsightsOverallConfiguration().getcNEngineConfiguration().isOngDateExcluded()) {
				boolean ongDateExists =categoryGrowthMap.containsKey(currentDateTime);
				if(ongDateExists) {
					categoryGrowthMap.remove(currentDateTime);
				}
			} 
		 	chartDatas =  getChartDataForRecentPeriod(categoryGrowthMap);
		} else if (insightData instanceof PercentChangeOverTimeInsight percentChangeOverTimeInsight) {
			categoryGrowthMap = percentChangeOverTimeInsight.getTimeOverTimeGrowth().getCategoryGrowthMap();
			chartDatas =  getChartDataForOverAllPeriod(categoryGrowthMap);
		}
		return chartDatas;
	}

	/**
	 * Metadata depends only on the measure and the distinct computation columns of the growth data
	 * points.
	 */
	@Override
	public MetaData getMetaData(DescriptiveID insightData) {
		List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPointsPair = null;
		InsightMeasure measure = null;
		if (insightData instanceof PercentChangeRecentPeriodInsight percentChangeRecentPeriodInsight) {
			dataPointsPair = percentChangeRecentPeriodInsight.getTimeOverTimeGrowth().getDataPoints();
			measure = percentChangeRecentPeriodInsight.getMeasure();
		} else if(insightData instanceof PercentChangeOverTimeInsight percentChangeOverTimeInsight) {
			dataPointsPair = percentChangeOverTimeInsight.getTimeOverTimeGrowth().getDataPoints();
			measure = percentChangeOverTimeInsight.getMeasure();
		} 
		return PictorialVizUtil.getDefaultMetaData(measure, PictorialVizUtil.getDistinctComputationCol(dataPointsPair));
	}

	/**
	 * Returns the end point's date, an increasing or decreasing label and the formatted change.
	 * The change is computed from two measure values converted to Numeric by the measure's column
	 * type.
	 */
	@Override
	public BulletHighlighters getHighlighters(DescriptiveID insightData) {
		Map<String, Pair<String, String>> categoryGrowthMap = null;
		InsightMeasure measure = null;
		String date = null;
		Numeric startValue = null;
		Numeric endValue= null;
		if(insightData instanceof PercentChangeRecentPeriodInsight percentChangeRecentPeriodInsight) {
			categoryGrowthMap = percentChangeRecentPeriodInsight.getTimeOverTimeGrowth().getCategoryGrowthMap();
			measure = percentChangeRecentPeriodInsight.getMeasure();
			// The map needs at least two entries. The last key in iteration order is the end, and
			// the key before it is the start.
			String [] keys = categoryGrowthMap.keySet().toArray(new String[0]);
			date = keys[categoryGrowthMap.size()-1];
			String lastBeforeDate = keys[categoryGrowthMap.size()-2];
			Double lastDateMeaValue = Double.parseDouble(categoryGrowthMap.get(date).getFirst());
			Double lastDateBeforeMeaValue = Double.parseDouble(categoryGrowthMap.get(lastBeforeDate).getFirst());
			// Values go through Double and back to String, so getNumericVal receives Java's double
			// text; for example, "12" becomes "12.0".
			startValue = InsightSQLiteUtil.getNumericVal(measure.getColumnType(),String.valueOf(lastDateBeforeMeaValue));
			endValue = InsightSQLiteUtil.getNumericVal(measure.getColumnType(),String.valueOf(lastDateMeaValue));
		} else if (insightData instanceof PercentChangeOverTimeInsight percentChangeOverTimeInsight) {
			categoryGrowthMap = percentChangeOverTimeInsight.getTimeOverTimeGrowth().getCategoryGrowthMap();
			measure = percentChangeOverTimeInsight.getMeasure();
			// The start is the first entry with a non-null key and value. The end is the final
			// entry that has a value.
			for (String key : categoryGrowthMap.keySet()) {
				if(key != null && categoryGrowthMap.get(key).getFirst() != null) {
					date = key;
					break;
				}
			}
			// reduce keeps the later element of each pair, leaving the last entry whose value is
			// non-null. get() throws when no entry has a value.
			String lastDate  = categoryGrowthMap.entrySet().stream().filter(e -> e.getValue().getFirst() != null).reduce((one,two) -> two).get().getKey();
			String firstDateMeaValue =  categoryGrowthMap.get(date).getFirst();
			String lastDateMeaValue = categoryGrowthMap.get(lastDate).getFirst();
			startValue = InsightSQLiteUtil.getNumericVal(measure.getColumnType(),String.valueOf(firstDateMeaValue));
			endValue = InsightSQLiteUtil.getNumericVal(measure.getColumnType(),String.valueOf(lastDateMeaValue));
		} 
		Double lastDateChangePct = GenericArithmeticUtil.changeInPercent(startValue, endValue);
		String type = null;
		// An infinite change is not shown as a percentage. The label falls back to the end value
		// itself, formatted to precision 2, with its direction taken from the end value's sign.
		if(lastDateChangePct.isInfinite()) {
			if(endValue.toDouble() > 0) {
				return new BulletHighlighters(date, "increasing", ValueFormatUtil.formatToPrecision(endValue.toDouble(), 2));
			} else {
				return new BulletHighlighters(date, "decreasing", ValueFormatUtil.formatToPrecision(endValue.toDouble(), 2));
			}
		}
	    	// A zero change counts as decreasing, and so does a NaN change, because NaN > 0 is
	    	// false.
	    	if(lastDateChangePct > 0) {
				type = "increasing";
			} else {
				type = "decreasing";
			}
	    return new BulletHighlighters(date, type, ValueFormatUtil.formatToPrecision(lastDateChangePct, 2));
	}
	
	
	/**
	 * Builds a single bullet series with index 0 from the last two keys in iteration order,
	 * placing the start point first. The map needs at least two entries, and both values must
	 * parse as doubles.
	 */
	private ChartData [] getChartDataForRecentPeriod(Map<String, Pair<String, String>> categoryGrowthMap){
		List<ChartData> chartDataList = new ArrayList<>();
		List<List<Object[]>> dataPointsArrayListOfList = new ArrayList<>();
		List<Object[]> dataPointsArrayList = new ArrayList<>();
		String [] keys = categoryGrowthMap.keySet().toArray(new String[0]);
		String lastDate = keys[categoryGrowthMap.size() - 1];
		String lastBeforeDate = keys[categoryGrowthMap.size() - 2];
		Double lastDateMeaValue = Double.parseDouble(categoryGrowthMap.get(lastDate).getFirst());
		Double lastDateBeforeMeaValue = Double.parseDouble(categoryGrowthMap.get(lastBeforeDate).getFirst());
		/* 1st position - key
		 * 2nd position - value
		 * 3rd position - label
		 */
		Object[] objects1 = {lastBeforeDate, ValueFormatUtil.formatToPrecision(lastDateBeforeMeaValue, 2),ValueFormatUtil.formatToShortHandNotation(lastDateBeforeMeaValue, 2)};
		// Each point formats its value to precision 2 and builds its label in short-hand notation
		// with the same precision.
		Object[] objects2 = {lastDate, ValueFormatUtil.formatToPrecision(lastDateMeaValue, 2),ValueFormatUtil.formatToShortHandNotation(lastDateMeaValue, 2)};
		dataPointsArrayList.add(objects1);
		dataPointsArrayList.add(objects2);
		dataPointsArrayListOfList.add(dataPointsArrayList);
		ChartData chartData = new ChartData("bullet", 0, dataPointsArrayListOfList);
		chartDataList.add(chartData);
		return chartDataList.toArray(chartDataList.toArray(new ChartData[0]));
	}
	
	/**
	 * Uses the same first-with-value and last-with-value selection as the overall branch of
	 * getHighlighters, so the bullet shows the two values whose change the highlighter reports.
	 */
	private ChartData []	getChartDataForOverAllPeriod(Map<String, Pair<String, String>> categoryGrowthMap) {
		List<ChartData> chartDataList = new ArrayList<>();
		List<List<Object[]>> dataPointsArrayListOfList = new ArrayList<>();
		List<Object[]> dataPointsArrayList = new ArrayList<>();
		String firstDate = null;
		for (String key : categoryGrowthMap.keySet()) {
			if(key != null && categoryGrowthMap.get(key).getFirst() != null) {
				firstDate = key;
				break;
			}
		}
		String lastDate  = categoryGrowthMap.entrySet().stream().filter(e -> e.getValue().getFirst() != null).reduce((one,two) -> two).get().getKey();
		// If only one keyed entry has a value, firstDate and lastDate are the same key, giving two
		// identical points.
		String firstDateMeaValue =  categoryGrowthMap.get(firstDate).getFirst();
		String lastDateMeaValue = categoryGrowthMap.get(lastDate).getFirst();
		/* 1st position - key
		 * 2nd position - value
		 * 3rd position - label
		 */
		Object[] objects1 = {firstDate,  ValueFormatUtil.formatToPrecision(Double.parseDouble(firstDateMeaValue), 2), ValueFormatUtil.formatToShortHandNotation(Double.parseDouble(firstDateMeaValue), 2)};
		Object[] objects2 = {lastDate, ValueFormatUtil.formatToPrecision(Double.parseDouble(lastDateMeaValue), 2), ValueFormatUtil.formatToShortHandNotation(Double.parseDouble(lastDateMeaValue), 2)};
		dataPointsArrayList.add(objects1);
		dataPointsArrayList.add(objects2);
		dataPointsArrayListOfList.add(dataPointsArrayList);
		ChartData chartData = new ChartData("bullet", 0, dataPointsArrayListOfList);
		chartDataList.add(chartData);
		return chartDataList.toArray(chartDataList.toArray(new ChartData[0]));
	}

}
