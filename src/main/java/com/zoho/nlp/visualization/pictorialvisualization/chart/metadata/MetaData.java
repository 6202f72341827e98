package com.zoho.nlp.visualization.pictorialvisualization.chart.metadata;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the chart's axes show: one entry per column (the dimensions on the x axis first, then the
 * measure on the y axis), each with its name, role, function and value format.
 */
public class MetaData {

	private final JSONArray columns;

	public MetaData(JSONArray columns) {
		this.columns = columns;
	}

	public JSONObject toJSON() {
		return new JSONObject().put("columns", columns);
	}

}
