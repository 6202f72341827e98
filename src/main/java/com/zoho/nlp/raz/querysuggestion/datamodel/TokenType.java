package com.zoho.nlp.raz.querysuggestion.datamodel;

/**
 * How a template token becomes a query token: kept as written, replaced with a column of the data
 * model, or replaced with a function or criteria value of its related column.
 */
public enum TokenType {
	NOREPLACE, REPLACEWITHCOLUMN, REPLACEWITHFUNCTIONORCRITERIA;
}
