/*
 * Roles a chart column can take, set on chart measure and dimension columns.
 */
package com.zoho.nlp.insights.visualization;

public enum ChartAxisType
{

	Y_AXIS, X_AXIS, COLOR, TEXT, SIZE, TOOLTIP;
}
