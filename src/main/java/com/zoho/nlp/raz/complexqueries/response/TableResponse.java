package com.zoho.nlp.raz.complexqueries.response;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the table of a complex query response in the form the interpreters give their tables:
 * {"colHead": [[name, type], ...], "refreshRows": [[cell, ...], ...]}.
 */
public class TableResponse {

	/**
	 * The cells of each row are taken by the column names, in the column order.
	 */
	public static JSONObject generateJSONOutput(List<ColumnHeader> columnHeaders, List<Map<String, Object>> rows) {
		JSONArray colHead = new JSONArray();
		for (ColumnHeader columnHeader : columnHeaders) {
			colHead.put(new JSONArray().put(columnHeader.getName()).put(columnHeader.getType()));
		}
		JSONArray refreshRows = new JSONArray();
		for (Map<String, Object> row : rows) {
			JSONArray cells = new JSONArray();
			for (ColumnHeader columnHeader : columnHeaders) {
				cells.put(row.get(columnHeader.getName()));
			}
			refreshRows.put(cells);
		}
		JSONObject output = new JSONObject();
		output.put("colHead", colHead);
		output.put("refreshRows", refreshRows);
		return output;
	}

	/**
	 * The same table with a title shown above it.
	 */
	public static JSONObject generateJSONOutput(List<ColumnHeader> columnHeaders, List<Map<String, Object>> rows, String title) {
		JSONObject output = generateJSONOutput(columnHeaders, rows);
		output.put("title", title);
		return output;
	}

	/**
	 * A table of a diagnostic "why" answer ({"columns": [{"header": insight tokens}, ...], "rows":
	 * [[cell, ...], ...]}) in the same form: each column named by its header's tokens joined, the
	 * rows' cells as they are.
	 */
	public static JSONObject generateJSONOutputForWhy(JSONObject table) {
		JSONArray colHead = new JSONArray();
		JSONArray columns = table.getJSONArray("columns");
		for (int i = 0; i < columns.length(); i++) {
			JSONArray header = columns.getJSONObject(i).getJSONArray("header");
			StringBuilder name = new StringBuilder();
			for (int j = 0; j < header.length(); j++) {
				name.append(header.getJSONObject(j).getString("token"));
			}
			colHead.put(new JSONArray().put(name.toString()).put("PLAIN"));
		}
		JSONObject output = new JSONObject();
		output.put("colHead", colHead);
		output.put("refreshRows", table.getJSONArray("rows"));
		return output;
	}
}
