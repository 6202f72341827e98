package com.zoho.nlp.insights.diagnostic.dataholder;

/**
 * Scalar types of a column that a diagnostic analysis leaves out of its explain-by columns. The
 * names are those of the scalar Datatype they are matched against by name.
 */
public enum ColumnType {
	MULTI_LINE, EMAIL, URL, GEO, PERSON, PHONE, NAME, DATE
}
