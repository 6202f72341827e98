/*
 * Pairs a widget's label and data and writes them into one JSON object, each through its own
 * toJSON.
 */
package com.zoho.nlp.visualization.pictorialvisualization.widget.holder;

import org.json.JSONObject;

/**
 * A widget's label (may be null) and data.
 */
public class WidgetValue {

	private final WidgetLabel widgetLabel;
	private final WidgetData widgetData;

	public WidgetValue(WidgetLabel widgetLabel, WidgetData widgetData) {
		this.widgetLabel = widgetLabel;
		this.widgetData = widgetData;
	}

	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();
		// Each part is left out when null, so with neither set the result is an empty object.
		if (widgetLabel != null) {
			jsonObject.put("widgetlabel", widgetLabel.toJSON());
		}
		if (widgetData != null) {
			jsonObject.put("widgetdata", widgetData.toJSON());
		}
		return jsonObject;
	}

}
