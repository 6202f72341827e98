package com.zoho.nlp.datamodel.configurations;

/**
 * The kinds of data model configuration a database can carry.
 */
public enum ConfigurationType {
	IGNORE_TABLE_COLUMN_NAMES,
	IGNORE_DATA
}
