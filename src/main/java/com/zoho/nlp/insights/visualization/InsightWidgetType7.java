/*
 * Widget that shows a value against a target, each paired with a percentage, plus an optional
 * maximum range.
 */
package com.zoho.nlp.insights.visualization;

public class InsightWidgetType7 extends InsightWidget {

	private WidgetFunction value;
	private Double valuePct;
	private WidgetFunction target;
	private Double targetPct;
	private WidgetFunction maxRange;
	private Double maxRangePct;

	/**
	 * The value and target must be supplied at construction. The maximum range and its percentage
	 * stay null until their setters are called.
	 */
	public InsightWidgetType7(WidgetFunction value, Double valuePct, WidgetFunction target, Double targetPct) {
		this.value = value;
		this.valuePct = valuePct;
		this.target = target;
		this.targetPct = targetPct;
	}

	public void setMaxRange(WidgetFunction maxRange) {
		this.maxRange = maxRange;
	}

	public void setMaxRangePct(Double maxRangePct) {
		this.maxRangePct = maxRangePct;
	}

	public WidgetFunction getValue() {
		return value;
	}

	public Double getValuePct() {
		return valuePct;
	}

	public WidgetFunction getTarget() {
		return target;
	}

	public Double getTargetPct() {
		return targetPct;
	}

	public WidgetFunction getMaxRange() {
		return maxRange;
	}

	public Double getMaxRangePct() {
		return maxRangePct;
	}
}
