package com.zoho.nlp.visualization.pictorialvisualization.widget.holder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The label of a widget and, when set, the narration tokens shown under it.
 */
public class WidgetLabel {

	private final String label;
	private JSONArray widgetNarration;

	public WidgetLabel(String label) {
		this.label = label;
	}

	public void setWidgetNarration(JSONArray widgetNarration) {
		this.widgetNarration = widgetNarration;
	}

	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("label", label);
		if (widgetNarration != null) {
			jsonObject.put("narration", widgetNarration);
		}
		return jsonObject;
	}

}
