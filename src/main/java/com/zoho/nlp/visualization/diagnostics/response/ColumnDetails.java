package com.zoho.nlp.visualization.diagnostics.response;

import java.util.List;

import org.json.JSONObject;

/**
 * The columns of a table, keyed by column number from 1.
 */
public class ColumnDetails {

	private final List<Column> columns;

	public ColumnDetails(List<Column> columns) {
		this.columns = columns;
	}

	public JSONObject toJSON() {
		JSONObject columnsJSON = new JSONObject();
		for (int i = 0; i < columns.size(); i++) {
			columnsJSON.put(String.valueOf(i + 1), columns.get(i).toJSON());
		}
		return columnsJSON;
	}

}
