package com.zoho.nlp.datamodel.meta;

/**
 * 
 * The EntityType -
 * 
 *         MEASURE, DIMENSION, DATE_FILTER, NUMERIC_FILTER,
 *         STRING_FILTER, UNKNOWN
 * 
 */


@Deprecated
public enum EntityType {
	/**
	 * Reordering these constants changes their ordinal() values.
	 */
	MEASURE,
	DIMENSION,
	DATE_FILTER, 
	NUMERIC_FILTER,
	STRING_FILTER, 
	UNKNOWN;
}
