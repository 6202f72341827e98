package com.zoho.nlp.visualization.pictorialvisualization.finder;

import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.visualization.pictorialvisualization.chart.metadata.MetaData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers shared by the chart builders.
 */
public class PictorialVizUtil {

	/**
	 * The chart's metadata: one entry per column in the given order, the measure columns on the y
	 * axis (with the insight measure's display name) and the others on the x axis.
	 */
	public static MetaData getDefaultMetaData(InsightMeasure measure, Set<? extends ComputationColumn> columns) {
		JSONArray columnArray = new JSONArray();
		for (ComputationColumn column : columns) {
			boolean isMeasure = column instanceof ComputationMeasure;
			JSONObject columnJSON = new JSONObject();
			columnJSON.put("columnname", isMeasure && measure != null ? measure.getDisplayColumnName() : column.getColumnName());
			columnJSON.put("tablename", column.getTableName());
			columnJSON.put("axis", isMeasure ? "y" : "x");
			if (column.getFunction() != null) {
				columnJSON.put("function", column.getFunction().name());
			}
			if (column.getColumnType() != null) {
				columnJSON.put("columntype", column.getColumnType().name());
			}
			columnArray.put(columnJSON);
		}
		return new MetaData(columnArray);
	}

	/**
	 * The columns of all series, each once, in the order they first appear.
	 */
	public static Set<ComputationColumn> getDistinctComputationCol(List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPointsPairs) {
		Set<ComputationColumn> columns = new LinkedHashSet<>();
		if (dataPointsPairs != null) {
			for (Pair<ComputationColumn[], List<List<Object[]>>> dataPointsPair : dataPointsPairs) {
				Collections.addAll(columns, dataPointsPair.getFirst());
			}
		}
		return columns;
	}

	/**
	 * The y values (second element) of the points, as numbers.
	 */
	public static List<BigDecimal> getMeasureValues(List<Object[]> dataPoints) {
		List<BigDecimal> values = new ArrayList<>();
		for (Object[] point : dataPoints) {
			if (point[1] != null) {
				values.add(new BigDecimal(String.valueOf(point[1])));
			}
		}
		return values;
	}

	/**
	 * The segment from the point before the given one to it, e.g. 5 gives {4, 5}.
	 */
	public static Integer[] getPreviousPoint(Integer index) {
		return new Integer[] { index - 1, index };
	}

	/**
	 * The percent change from the previous value to the target one, rounded to two decimals.
	 */
	public static Double chgInPct(Double previousValue, Double targetValue) {
		return GenericArithmeticUtil.changeInPercent(new GenericDouble(previousValue), new GenericDouble(targetValue));
	}

	/**
	 * The objects as a JSON array, in order.
	 */
	public static JSONArray getJSONArray(JSONObject[] jsonObjects) {
		JSONArray jsonArray = new JSONArray();
		for (JSONObject jsonObject : jsonObjects) {
			jsonArray.put(jsonObject);
		}
		return jsonArray;
	}

}
