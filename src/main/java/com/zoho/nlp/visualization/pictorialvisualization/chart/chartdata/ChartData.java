package com.zoho.nlp.visualization.pictorialvisualization.chart.chartdata;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The data of one chart series: its chart type ("line", "bar", "bullet"), its index among the
 * series, an optional name, and its rows. Each row list holds the points of the series, each point
 * {x label, y value, data label, y-axis label, ...}.
 */
public class ChartData {

	private final String type;
	private final int seriesIndex;
	private final String seriesName;
	private final List<List<Object[]>> dataPoints;

	public ChartData(String type, int seriesIndex, List<List<Object[]>> dataPoints) {
		this(type, seriesIndex, null, dataPoints);
	}

	public ChartData(String type, int seriesIndex, String seriesName, List<List<Object[]>> dataPoints) {
		this.type = type;
		this.seriesIndex = seriesIndex;
		this.seriesName = seriesName;
		this.dataPoints = dataPoints;
	}

	/**
	 * {"type", "seriesindex", "seriesname" (when named), "data": [[point, ...], ...]}.
	 */
	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", type);
		jsonObject.put("seriesindex", seriesIndex);
		if (seriesName != null) {
			jsonObject.put("seriesname", seriesName);
		}
		JSONArray data = new JSONArray();
		if (dataPoints != null) {
			for (List<Object[]> rows : dataPoints) {
				JSONArray rowArray = new JSONArray();
				for (Object[] point : rows) {
					rowArray.put(new JSONArray(point));
				}
				data.put(rowArray);
			}
		}
		jsonObject.put("data", data);
		return jsonObject;
	}

	/**
	 * The series as a one-element array, the form the chart JSON nests under "chartdata".
	 */
	public JSONArray toJSONArray() {
		return new JSONArray().put(toJSON());
	}

}
