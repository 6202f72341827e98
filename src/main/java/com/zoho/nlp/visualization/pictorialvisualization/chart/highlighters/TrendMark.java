/*
 * Turns the falling and rising segments of a series into one JSON object, with each segment
 * written by its own toJSON and collected in list order.
 */
package com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The falling and rising segments marked on a series; either list may be null.
 */
public class TrendMark {

	private final List<DownTrend> downTrends;
	private final List<UpTrend> upTrends;

	public TrendMark(List<DownTrend> downTrends, List<UpTrend> upTrends) {
		this.downTrends = downTrends;
		this.upTrends = upTrends;
	}

	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();
		// A null list leaves its key out, but an empty list still writes an empty array, so
		// "downtrend": [] and an absent "downtrend" are different outputs.
		if (downTrends != null) {
			JSONArray array = new JSONArray();
			for (DownTrend downTrend : downTrends) {
				array.put(downTrend.toJSON());
			}
			jsonObject.put("downtrend", array);
		}
		if (upTrends != null) {
			JSONArray array = new JSONArray();
			for (UpTrend upTrend : upTrends) {
				array.put(upTrend.toJSON());
			}
			jsonObject.put("uptrend", array);
		}
		return jsonObject;
	}

}
