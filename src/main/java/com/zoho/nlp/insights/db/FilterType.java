package com.zoho.nlp.insights.db;

/**
 * Comparison of a filter on the insight table: the column equals one of the values, is not null
 * (no values), or is at least the value.
 */
public enum FilterType {
	EQUAL, NOT_NULL, GREATER_THAN_OR_EQUAL
}
