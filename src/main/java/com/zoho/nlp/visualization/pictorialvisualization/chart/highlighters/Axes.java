/*
 * Turns the highlighted x axis and y axes into one JSON object, with each axis written by its own
 * toJSON.
 */
package com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The x axis and one y axis per series.
 */
public class Axes {

	private final XAxis xAxis;
	private final YAxis[] yAxis;

	public Axes(XAxis xAxis, YAxis... yAxis) {
		this.xAxis = xAxis;
		this.yAxis = yAxis;
	}

	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();
		if (xAxis != null) {
			jsonObject.put("x", xAxis.toJSON());
		}
		// Null y axes are skipped, and "y" is written even when it is empty; for example, axes
		// {null, a} give [a's JSON].
		JSONArray yArray = new JSONArray();
		if (yAxis != null) {
			for (YAxis axis : yAxis) {
				if (axis != null) {
					yArray.put(axis.toJSON());
				}
			}
		}
		jsonObject.put("y", yArray);
		return jsonObject;
	}

}
