package com.zoho.nlp.insights.visualization;

/**
 * Adds a third value to the comparison widget.
 */
public class InsightWidgetType6 extends InsightWidgetType5 {

	private WidgetValue ternaryValue;

	public void setTernaryValue(WidgetValue ternaryValue) {
		this.ternaryValue = ternaryValue;
	}

	public WidgetValue getTernaryValue() {
		return ternaryValue;
	}

}
