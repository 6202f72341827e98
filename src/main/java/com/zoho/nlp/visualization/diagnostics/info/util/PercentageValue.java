package com.zoho.nlp.visualization.diagnostics.info.util;

import org.json.JSONObject;

/**
 * The percent change a diagnostic request asks about, with its direction ("increase" or
 * "decrease"): {"value", "changeType"}.
 */
public class PercentageValue {

	private final String value;
	private final String changeType;

	public PercentageValue(String value, String changeType) {
		this.value = value;
		this.changeType = changeType;
	}

	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("value", value);
		jsonObject.put("changeType", changeType);
		return jsonObject;
	}

}
