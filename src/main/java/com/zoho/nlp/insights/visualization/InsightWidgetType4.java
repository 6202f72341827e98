/*
 * Widget pairing a primary value with a latest-versus-previous comparison.
 */
package com.zoho.nlp.insights.visualization;

/**
 * This type extends neither InsightWidget nor InsightVisualization, so it has no data or group-by
 * column.
 */
public class InsightWidgetType4
{

	private WidgetValue primaryValue;
	private WidgetCompare widgetCompare;

	public void setPrimaryValue(WidgetValue primaryValue) {
		this.primaryValue = primaryValue;
	}

	public void setWidgetCompare(WidgetCompare widgetCompare) {
		this.widgetCompare = widgetCompare;
	}

	public WidgetValue getPrimaryValue() {
		return primaryValue;
	}

	public WidgetCompare getWidgetCompare() {
		return widgetCompare;
	}

}
