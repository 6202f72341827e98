/*
 * Aggregations and difference forms a widget value can be computed with.
 */
package com.zoho.nlp.insights.visualization;

public enum WidgetFunction
{

	SUM, MAXIMUM, MINIMUM, AVERAGE, LATEST, PREVIOUS, PERCENT_OF_DIFFERENCE_FORM, DIFFERENCE_FORM;
}
