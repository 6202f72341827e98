package com.zoho.nlp.visualization.diagnostics.response;

import java.util.List;

import org.json.JSONArray;

/**
 * The columns of a table, in order.
 */
public class ColumnDetails {

	private final List<Column> columns;

	public ColumnDetails(List<Column> columns) {
		this.columns = columns;
	}

	public JSONArray toJSON() {
		JSONArray array = new JSONArray();
		for (Column column : columns) {
			array.put(column.toJSON());
		}
		return array;
	}

}
