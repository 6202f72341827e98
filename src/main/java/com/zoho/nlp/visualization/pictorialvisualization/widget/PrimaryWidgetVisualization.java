/*
 * Builds the JSON for a widget that shows one value, tagged "primary", with the value written by
 * its own toJSON.
 */
package com.zoho.nlp.visualization.pictorialvisualization.widget;

import com.zoho.nlp.visualization.pictorialvisualization.widget.holder.WidgetValue;

import org.json.JSONObject;

/**
 * A plain widget showing one value.
 */
public class PrimaryWidgetVisualization implements WidgetVisualization {

	private final WidgetValue widgetValue;

	public PrimaryWidgetVisualization(WidgetValue widgetValue) {
		this.widgetValue = widgetValue;
	}

	@Override
	public JSONObject toPictorialJSON() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", "primary");
		// A null value is written as an empty object, so "value" is never absent.
		jsonObject.put("value", widgetValue == null ? new JSONObject() : widgetValue.toJSON());
		return jsonObject;
	}

}
