/*
 * Builds one table row from a list of widgets: each cell is the pictorial JSON of one widget, and
 * the cells keep the list's order.
 */
package com.zoho.nlp.visualization.diagnostics.response;

import com.zoho.nlp.visualization.pictorialvisualization.widget.WidgetVisualization;

import java.util.List;

import org.json.JSONArray;

/**
 * A table row whose cells are widgets.
 */
public class RowAsWidget extends Row {

	private final List<WidgetVisualization> widgets;

	public RowAsWidget(List<WidgetVisualization> widgets) {
		this.widgets = widgets;
	}

	@Override
	public JSONArray toJSONArray() {
		JSONArray array = new JSONArray();
		// An empty widget list gives an empty row array.
		for (WidgetVisualization widget : widgets) {
			array.put(widget.toPictorialJSON());
		}
		return array;
	}

}
