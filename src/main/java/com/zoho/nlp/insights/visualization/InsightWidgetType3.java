/*
 * Widget that adds a third value after the primary and secondary ones.
 */
package com.zoho.nlp.insights.visualization;

public class InsightWidgetType3 extends InsightWidgetType2
{

	private WidgetValue ternaryValue;

	public void setTernaryValue(WidgetValue ternaryValue) {
		this.ternaryValue = ternaryValue;
	}

	public WidgetValue getTernaryValue() {
		return ternaryValue;
	}

}
