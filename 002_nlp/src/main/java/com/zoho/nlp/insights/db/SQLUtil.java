package com.zoho.nlp.insights.db;

/**
 * Helpers for writing SQL text.
 */
public class SQLUtil {

	/**
	 * Doubles every single quote, as SQL string literals require. Null stays null. Example:
	 * O'Brien gives O''Brien.
	 */
	public static String escapeStringForSQL(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

}
