/*
 * Characters available as thousand or decimal separators.
 */
package com.zoho.nlp.insights.visualization;

public enum WidgetSeparatorType
{

	NONE, COMMA, DOT, SPACE, SINGLE_QUOTE;
}
