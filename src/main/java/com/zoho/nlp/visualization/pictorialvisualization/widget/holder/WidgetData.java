package com.zoho.nlp.visualization.pictorialvisualization.widget.holder;

import org.json.JSONObject;

/**
 * The value a widget shows, with its prefix (a currency or a sign) and its suffix (a unit or
 * "%"); "NONE" marks a part that is not shown.
 */
public class WidgetData {

	private final String prefix;
	private final String value;
	private final String suffix;

	public WidgetData(String prefix, String value, String suffix) {
		this.prefix = prefix;
		this.value = value;
		this.suffix = suffix;
	}

	public JSONObject toJSON() {
		return new JSONObject().put("prefix", prefix).put("value", value).put("suffix", suffix);
	}

}
