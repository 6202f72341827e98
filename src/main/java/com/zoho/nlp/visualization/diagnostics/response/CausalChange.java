/*
 * Builds the second cell of each missing driver row for MissingKeyDriverRowDetails as JSON: the
 * change type and date, plus label and date column name only when they are set.
 */
package com.zoho.nlp.visualization.diagnostics.response;

import com.zoho.nlp.insights.dataholder.InsightDimension;

import org.json.JSONObject;

/**
 * A missing driver row cell: the kind of change and the narrated date it happened on.
 */
public class CausalChange {

	private final String label;
	private final String changeType;
	private final InsightDimension dateDimension;
	private final String date;

	public CausalChange(String label, String changeType, InsightDimension dateDimension, String date) {
		this.label = label;
		this.changeType = changeType;
		this.dateDimension = dateDimension;
		this.date = date;
	}

	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();
		if (label != null) {
			jsonObject.put("label", label);
		}
		jsonObject.put("changeType", changeType);
		if (dateDimension != null) {
			jsonObject.put("datecolumn", dateDimension.getDisplayColumnName());
		}
		// Unlike label, no null check here: org.json's put with a null value removes the key, so a
		// null date or changeType just leaves that key out.
		jsonObject.put("date", date);
		return jsonObject;
	}

}
