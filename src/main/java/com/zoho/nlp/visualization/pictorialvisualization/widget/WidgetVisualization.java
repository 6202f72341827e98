package com.zoho.nlp.visualization.pictorialvisualization.widget;

import org.json.JSONObject;

/**
 * A widget: one value with its label, rendered alone or as a cell of a table row.
 */
public interface WidgetVisualization {

	JSONObject toPictorialJSON();

}
