package com.zoho.nlp.datamodel;

/**
 * How a value is looked up among the column data: the whole value, or its start, end or any
 * part.
 */
public enum QueryType {
	EQUALS,
	STARTS_WITH,
	ENDS_WITH,
	CONTAINS
}
