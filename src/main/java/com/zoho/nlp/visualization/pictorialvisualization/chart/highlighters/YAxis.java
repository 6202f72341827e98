/*
 * Gathers what one series' y axis highlights and writes it as a JSON object keyed by series index.
 * The two constructors fill different fields: the first takes trend segments as index pairs plus
 * lists of low and high points, and the second takes a TrendMark, single low and high points,
 * generic segments, tick settings, a type and a tick range. toJSON writes only the fields that are
 * set, so each constructor yields its own JSON shape, and setForecastPeriod can add a forecast
 * afterwards.
 */
package com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The y axis of one series: its trend segments (each {from index, to index}), its low and high
 * points, its tick labels and the trend type it shows.
 */
public class YAxis {

	private final int seriesIndex;
	private List<Integer[]> downTrend;
	private List<Integer[]> upTrend;
	private List<Integer[]> trend;
	private List<Integer> lowPoints;
	private List<Integer> highPoints;
	private TrendMark trendMark;
	private Integer lowPoint;
	private Integer highPoint;
	private boolean showTickLabel;
	private List<Integer> tickLabels;
	private String type;
	private YAxisTicklabel yAxisTicklabel;
	/**
	 * This field is set only through setForecastPeriod, and while it is null "forecastperiod" is
	 * left out.
	 */
	private ForecastPeriod forecastPeriod;

	/**
	 * This constructor leaves showTickLabel false, so axes built this way write "showticklabel":
	 * false.
	 */
	public YAxis(int seriesIndex, List<Integer[]> downTrend, List<Integer[]> upTrend, List<Integer> lowPoints, List<Integer> highPoints) {
		this.seriesIndex = seriesIndex;
		this.downTrend = downTrend;
		this.upTrend = upTrend;
		this.lowPoints = lowPoints;
		this.highPoints = highPoints;
	}

	public YAxis(int seriesIndex, TrendMark trendMark, Integer lowPoint, Integer highPoint, List<Integer[]> trend,
			boolean showTickLabel, List<Integer> tickLabels, String type, YAxisTicklabel yAxisTicklabel) {
		this.seriesIndex = seriesIndex;
		this.trendMark = trendMark;
		this.lowPoint = lowPoint;
		this.highPoint = highPoint;
		this.trend = trend;
		this.showTickLabel = showTickLabel;
		this.tickLabels = tickLabels;
		this.type = type;
		this.yAxisTicklabel = yAxisTicklabel;
	}

	/**
	 * The forecast appears in the output only if this is called before toJSON.
	 */
	public void setForecastPeriod(ForecastPeriod forecastPeriod) {
		this.forecastPeriod = forecastPeriod;
	}

	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("seriesindex", seriesIndex);
		putSegments(jsonObject, "downtrend", downTrend);
		putSegments(jsonObject, "uptrend", upTrend);
		putSegments(jsonObject, "trend", trend);
		if (lowPoints != null) {
			jsonObject.put("lowpoints", lowPoints);
		}
		if (highPoints != null) {
			jsonObject.put("highpoints", highPoints);
		}
		if (trendMark != null) {
			jsonObject.put("trendmark", trendMark.toJSON());
		}
		if (lowPoint != null) {
			jsonObject.put("lowpoint", lowPoint);
		}
		if (highPoint != null) {
			jsonObject.put("highpoint", highPoint);
		}
		// The flag is written even when false, unlike the optional fields around it.
		jsonObject.put("showticklabel", showTickLabel);
		if (tickLabels != null) {
			jsonObject.put("ticklabels", tickLabels);
		}
		if (type != null) {
			jsonObject.put("type", type);
		}
		if (yAxisTicklabel != null) {
			jsonObject.put("ticklabelrange", yAxisTicklabel.toJSON());
		}
		if (forecastPeriod != null) {
			jsonObject.put("forecastperiod", forecastPeriod.toJSON());
		}
		return jsonObject;
	}

	/**
	 * Each segment is written as a nested array; for example, segments {4, 5} and {7, 9} give [[4,
	 * 5], [7, 9]]. A null list leaves the key out.
	 */
	private static void putSegments(JSONObject jsonObject, String key, List<Integer[]> segments) {
		if (segments == null) {
			return;
		}
		JSONArray array = new JSONArray();
		for (Integer[] segment : segments) {
			array.put(new JSONArray(segment));
		}
		jsonObject.put(key, array);
	}

}
