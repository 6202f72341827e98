/*
 * Builds the table body as a JSON array that holds, in list order, the array each Row subclass
 * produces for itself; an empty list gives an empty array.
 */
package com.zoho.nlp.visualization.diagnostics.response;

import java.util.List;

import org.json.JSONArray;

/**
 * The rows of a table, in order.
 */
public class RowDetails {

	private final List<Row> rows;

	public RowDetails(List<Row> rows) {
		this.rows = rows;
	}

	public JSONArray toJSON() {
		JSONArray array = new JSONArray();
		for (Row row : rows) {
			array.put(row.toJSONArray());
		}
		return array;
	}

}
