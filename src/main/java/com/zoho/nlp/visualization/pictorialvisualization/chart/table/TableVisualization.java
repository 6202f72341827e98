/*
 * Writes a table as a JSON object tagged with the TABLE visual type, taking its columns and rows
 * from the column and row details' own toJSON.
 */
package com.zoho.nlp.visualization.pictorialvisualization.chart.table;

import com.zoho.nlp.visualization.diagnostics.response.ColumnDetails;
import com.zoho.nlp.visualization.diagnostics.response.RowDetails;
import com.zoho.nlp.visualization.pictorialvisualization.viztype.VizType;

import org.json.JSONObject;

/**
 * A table: its column headers and its rows of widgets.
 */
public class TableVisualization {

	private final RowDetails rowDetails;
	private final ColumnDetails columnDetails;

	public TableVisualization(RowDetails rowDetails, ColumnDetails columnDetails) {
		this.rowDetails = rowDetails;
		this.columnDetails = columnDetails;
	}

	/**
	 * {"visualType": TABLE, "columns": [...], "rows": [...]}.
	 */
	public JSONObject toJSON() {
		// Both details objects must be non-null before this is called, because each is
		// dereferenced here without a check.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("visualType", VizType.TABLE);
		jsonObject.put("columns", columnDetails.toJSON());
		jsonObject.put("rows", rowDetails.toJSON());
		return jsonObject;
	}

}
