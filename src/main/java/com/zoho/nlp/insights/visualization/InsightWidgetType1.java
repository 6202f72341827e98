/*
 * Widget that adds a single primary value to the base widget.
 */
package com.zoho.nlp.insights.visualization;

public class InsightWidgetType1 extends InsightWidget
{

	private WidgetValue primaryValue;

	public void setPrimaryValue(WidgetValue primaryValue) {
		this.primaryValue = primaryValue;
	}

	public WidgetValue getPrimaryValue() {
		return primaryValue;
	}

}
