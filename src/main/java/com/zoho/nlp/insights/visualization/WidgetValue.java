package com.zoho.nlp.insights.visualization;

/**
 * One value a widget shows, named by the function that derives it from the widget's data column
 * (e.g. the MAXIMUM of the column).
 */
public class WidgetValue
{

	private WidgetFunction widgetFunction;

	public void setWidgetFunction(WidgetFunction widgetFunction) {
		this.widgetFunction = widgetFunction;
	}

}
