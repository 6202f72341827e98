/*
 * Builds the JSON for a widget that shows one value together with a KPI direction, tagged
 * "primarykpi"; the value and the KPI are each written by their own toJSON.
 */
package com.zoho.nlp.visualization.pictorialvisualization.widget;

import com.zoho.nlp.visualization.pictorialvisualization.widget.holder.KPI;
import com.zoho.nlp.visualization.pictorialvisualization.widget.holder.WidgetValue;

import org.json.JSONObject;

/**
 * A widget showing one value with its KPI direction; showKPI tells the client to draw the
 * direction mark.
 */
public class PrimaryKPIWidgetVisualization implements WidgetVisualization {

	private final WidgetValue widgetValue;
	private final KPI kpi;
	private final boolean showKPI;

	/**
	 * Without the flag, "showkpi" is written as false.
	 */
	public PrimaryKPIWidgetVisualization(WidgetValue widgetValue, KPI kpi) {
		this(widgetValue, kpi, false);
	}

	public PrimaryKPIWidgetVisualization(WidgetValue widgetValue, KPI kpi, boolean showKPI) {
		this.widgetValue = widgetValue;
		this.kpi = kpi;
		this.showKPI = showKPI;
	}

	@Override
	public JSONObject toPictorialJSON() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", "primarykpi");
		// A missing value becomes an empty object rather than null, so "value" is in every output,
		// while a missing KPI leaves "kpi" out.
		jsonObject.put("value", widgetValue == null ? new JSONObject() : widgetValue.toJSON());
		if (kpi != null) {
			jsonObject.put("kpi", kpi.toJSON());
		}
		jsonObject.put("showkpi", showKPI);
		return jsonObject;
	}

}
