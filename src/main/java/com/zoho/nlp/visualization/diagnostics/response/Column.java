package com.zoho.nlp.visualization.diagnostics.response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A table column header: an optional name and description, and its narrated text as insight
 * tokens.
 */
public class Column {

	private final String name;
	private final String description;
	private final JSONArray header;

	public Column(JSONArray header) {
		this(null, null, header);
	}

	public Column(String name, String description, JSONArray header) {
		this.name = name;
		this.description = description;
		this.header = header;
	}

	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();
		if (name != null) {
			jsonObject.put("name", name);
		}
		if (description != null) {
			jsonObject.put("description", description);
		}
		jsonObject.put("header", header);
		// The header tokens as the table readers take them.
		jsonObject.put("val", header);
		return jsonObject;
	}

}
