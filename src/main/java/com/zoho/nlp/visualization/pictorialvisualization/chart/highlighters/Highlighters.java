package com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters;

import org.json.JSONObject;

/**
 * What the chart marks on top of its data: the ticks, trends and points of its axes.
 */
public class Highlighters {

	private final Axes axes;

	public Highlighters(Axes axes) {
		this.axes = axes;
	}

	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();
		if (axes != null) {
			jsonObject.put("axes", axes.toJSON());
		}
		return jsonObject;
	}

}
