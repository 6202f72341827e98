/*
 * Holds sampled rows, column names, column types and the target column. toJSON turns them into an
 * object with data, target_column and column_types keys.
 */
package com.zoho.nlp.insights.diagnostic.data;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SampleData {

	private List<String[]> data;
	private List<String> columnNames;
	private List<String> columnTypes;
	private String analyzeColumn;

	public SampleData(List<String[]> data, List<String> columnNames, List<String> columnTypes, String analyzeColumn) {
		this.data = data;
		this.columnNames = columnNames;
		this.columnTypes = columnTypes;
		this.analyzeColumn = analyzeColumn;
	}

	public JSONObject toJSON() {

		if (this.data != null) {

			JSONObject jsonObject = new JSONObject();
			JSONArray dataArray = new JSONArray();

			for (String[] item : data) {
				dataArray.put(item);
			}

			JSONObject columnTypeObject = new JSONObject();
			// toJSON returns null only when data is null. columnTypes needs at least as many
			// entries as columnNames, or get throws. A repeated name keeps its last type.
			for (int i = 0; i < columnNames.size(); i++) {
				String columnType = columnTypes.get(i);
				columnTypeObject.put(columnNames.get(i), columnType);
			}

			jsonObject.put("data", dataArray);
			jsonObject.put("target_column", analyzeColumn);
			jsonObject.put("column_types", columnTypeObject);
			return jsonObject;
		} else {
			return null;
		}
	}
}
