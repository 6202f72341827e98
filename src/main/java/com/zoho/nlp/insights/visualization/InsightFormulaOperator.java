/*
 * Operators and parentheses that can appear between columns in a formula.
 */
package com.zoho.nlp.insights.visualization;

public enum InsightFormulaOperator
{

	ADDITION_OPEARATOR, SUBRACTION_OPEATOR, MULTIPLICATION_OPERATOR, DIVISON_OPERATOR, OPEN_PARANTHESIS, CLOSED_PARANTHESIS, AND_OPERATOR, OR_OPERATOR, LIKE_OPERATOR, IN_OPERATOR;
}
