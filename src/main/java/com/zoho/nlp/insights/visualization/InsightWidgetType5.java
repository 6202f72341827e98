package com.zoho.nlp.insights.visualization;

/**
 * Adds a secondary value to the comparison widget.
 */
public class InsightWidgetType5 extends InsightWidgetType4 {

	private WidgetValue secondaryValue;

	public void setSecondaryValue(WidgetValue secondaryValue) {
		this.secondaryValue = secondaryValue;
	}

	public WidgetValue getSecondaryValue() {
		return secondaryValue;
	}
}
