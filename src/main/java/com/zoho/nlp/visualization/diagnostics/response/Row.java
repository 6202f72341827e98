package com.zoho.nlp.visualization.diagnostics.response;

import org.json.JSONArray;

/**
 * A table row: one cell per column.
 */
public abstract class Row {

	public abstract JSONArray toJSONArray();

}
