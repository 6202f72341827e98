package com.zoho.nlp.visualization.diagnostics.response;

import org.json.JSONObject;

/**
 * A key driver row cell: the share of the overall change the driver accounts for, in percent.
 */
public class ImpactPercentage {

	private final String value;

	public ImpactPercentage(String value) {
		this.value = value;
	}

	public JSONObject toJSON() {
		return new JSONObject().put("value", value).put("percentVal", new JSONObject().put("value", value));
	}

}
