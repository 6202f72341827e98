package com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters;

import org.json.JSONObject;

/**
 * The forecast points of a series, from one point index to another, and whether the forecast is
 * "increasing" or "decreasing".
 */
public class ForecastPeriod {

	private final Integer from;
	private final Integer to;
	private final String type;

	public ForecastPeriod(Integer from, Integer to, String type) {
		this.from = from;
		this.to = to;
		this.type = type;
	}

	public JSONObject toJSON() {
		return new JSONObject().put("from", from).put("to", to).put("type", type);
	}

}
