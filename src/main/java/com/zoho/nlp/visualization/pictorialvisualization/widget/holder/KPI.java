package com.zoho.nlp.visualization.pictorialvisualization.widget.holder;

import org.json.JSONObject;

/**
 * The direction a KPI widget shows ("POSITIVE" or "NEGATIVE"), and whether it is highlighted.
 */
public class KPI {

	private final String direction;
	private final boolean highlight;

	public KPI(String direction) {
		this(direction, false);
	}

	public KPI(String direction, boolean highlight) {
		this.direction = direction;
		this.highlight = highlight;
	}

	public JSONObject toJSON() {
		return new JSONObject().put("direction", direction).put("highlight", highlight);
	}

}
