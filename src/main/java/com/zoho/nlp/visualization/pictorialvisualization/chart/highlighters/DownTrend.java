package com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters;

import org.json.JSONObject;

/**
 * A segment of the series, from one point index to another, marked as a fall.
 */
public class DownTrend {

	private final Integer from;
	private final Integer to;

	public DownTrend(Integer from, Integer to) {
		this.from = from;
		this.to = to;
	}

	public JSONObject toJSON() {
		return new JSONObject().put("from", from).put("to", to);
	}

}
