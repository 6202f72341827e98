package com.zoho.nlp.datamodel.data;

/**
 * The kind of column data call made through ColumnDataAPIHandler; each kind has its own switch
 * for falling back to the secondary data source.
 */
public enum APICategory {
	DATA_MATCH,
	STARTS_WITH_MATCH,
	STARTSWITH,
	ENDSWITH,
	CONTAINS,
	DICTIONARY_MATCH,
	OTHERS
}
