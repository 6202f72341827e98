/*
 * Widget that adds a secondary value on top of the primary one.
 */
package com.zoho.nlp.insights.visualization;

public class InsightWidgetType2 extends InsightWidgetType1
{

	private WidgetValue secondaryValue;

	public void setSecondaryValue(WidgetValue secondaryValue) {
		this.secondaryValue = secondaryValue;
	}

	public WidgetValue getSecondaryValue() {
		return secondaryValue;
	}
}
