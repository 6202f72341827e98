package com.zoho.nlp.visualization.diagnostics.response;

import com.zoho.nlp.function.Function;

import org.json.JSONObject;

/**
 * A key driver row cell: the driver's value, the column it belongs to (its display name, table,
 * ids and function) and its causal value.
 */
public class PotentialDrivers {

	private final String value;
	private final String columnName;
	private final String tableName;
	private final String tableID;
	private final Double causalValue;
	private final String columnID;
	private final Function function;

	public PotentialDrivers(String value, String columnName, String tableName, String tableID, Double causalValue, String columnID, Function function) {
		this.value = value;
		this.columnName = columnName;
		this.tableName = tableName;
		this.tableID = tableID;
		this.causalValue = causalValue;
		this.columnID = columnID;
		this.function = function;
	}

	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("value", value);
		jsonObject.put("columnname", columnName);
		jsonObject.put("tablename", tableName);
		jsonObject.put("tableid", tableID);
		jsonObject.put("causalvalue", causalValue);
		jsonObject.put("columnid", columnID);
		// The driver and its column as the table and narration readers name them.
		jsonObject.put("categoryName", value);
		jsonObject.put("columnName", columnName);
		if (function != null) {
			jsonObject.put("function", function.name());
		}
		return jsonObject;
	}

}
