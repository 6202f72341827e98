/*
 * Number formatting settings for a widget: unit, decimal places and separators.
 */
package com.zoho.nlp.insights.visualization;

import com.zoho.nlp.insights.unit.UnitType;

public class WidgetFormat
{

	/**
	 * Every field is null until its setter is called, so readers must treat null as not set.
	 */
	private UnitType unitType;
	private Integer decimalPoints;
	private WidgetSeparator widgetSeparator;

	public void setUnitType(UnitType unitType) {
		this.unitType = unitType;
	}

	public void setDecimalPoints(Integer decimalPoints) {
		this.decimalPoints = decimalPoints;
	}

	public void setWidgetSeparator(WidgetSeparator widgetSeparator) {
		this.widgetSeparator = widgetSeparator;
	}

	public UnitType getUnitType() {
		return unitType;
	}

	public Integer getDecimalPoints() {
		return decimalPoints;
	}

	public WidgetSeparator getWidgetSeparator() {
		return widgetSeparator;
	}
}
