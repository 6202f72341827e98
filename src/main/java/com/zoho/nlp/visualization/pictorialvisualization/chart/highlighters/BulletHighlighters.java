package com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters;

import org.json.JSONObject;

/**
 * What a bullet chart marks: the target label, whether the value is "increasing" or
 * "decreasing", and the change shown beside it.
 */
public class BulletHighlighters extends Highlighters {

	private final String label;
	private final String type;
	private final Double value;

	public BulletHighlighters(String label, String type, Double value) {
		super(null);
		this.label = label;
		this.type = type;
		this.value = value;
	}

	@Override
	public JSONObject toJSON() {
		return new JSONObject().put("label", label).put("type", type).put("value", value);
	}

}
