package com.zoho.nlp.visualization.diagnostics.response;

import org.json.JSONObject;

/**
 * A key driver row cell: how much the driver rose or fell, formatted, and the change in percent.
 */
public class AverageIncDec {

	private final String label;
	private final String value;
	private final Double changePct;

	public AverageIncDec(String label, String value, Double changePct) {
		this.label = label;
		this.value = value;
		this.changePct = changePct;
	}

	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();
		if (label != null) {
			jsonObject.put("label", label);
		}
		jsonObject.put("value", value);
		// A driver that totalled 0 in the comparator period has no change in percent (infinite).
		if (changePct != null && Double.isFinite(changePct)) {
			jsonObject.put("changepct", changePct);
		}
		jsonObject.put("absoluteVal", new JSONObject().put("value", value));
		return jsonObject;
	}

}
