package com.zoho.nlp.visualization.diagnostics.info.util;

import org.json.JSONObject;

/**
 * The measure's value on one date (or for one label) in a diagnostic request: {"date", "value"}.
 */
public class AbsoluteValue {

	private final String date;
	private final String value;

	public AbsoluteValue(String date, String value) {
		this.date = date;
		this.value = value;
	}

	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("date", date);
		jsonObject.put("value", value);
		return jsonObject;
	}

}
