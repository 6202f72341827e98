/*
 * Names the two functions a widget comparison sets against each other.
 */
package com.zoho.nlp.insights.visualization;

public class WidgetCompare
{

	private WidgetFunction latestValue, previousValue;

	/**
	 * With no arguments, the comparison defaults to LATEST against PREVIOUS.
	 */
	public WidgetCompare() {
		latestValue = WidgetFunction.LATEST;
		previousValue = WidgetFunction.PREVIOUS;
	}

	public WidgetCompare(WidgetFunction latestValue, WidgetFunction previousValue) {
		this.latestValue = latestValue;
		this.previousValue = previousValue;
	}

	public WidgetFunction getLatestValue() {
		return latestValue;
	}

	public WidgetFunction getPreviousValue() {
		return previousValue;
	}

}
