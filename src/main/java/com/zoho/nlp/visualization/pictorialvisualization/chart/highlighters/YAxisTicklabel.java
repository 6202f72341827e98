package com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * The range of the y tick labels: the series' smallest and largest value.
 */
public class YAxisTicklabel {

	private final BigDecimal min;
	private final BigDecimal max;

	public YAxisTicklabel(BigDecimal min, BigDecimal max) {
		this.min = min;
		this.max = max;
	}

	public JSONObject toJSON() {
		return new JSONObject().put("min", min).put("max", max);
	}

}
