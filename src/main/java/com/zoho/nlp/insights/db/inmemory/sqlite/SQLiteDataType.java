package com.zoho.nlp.insights.db.inmemory.sqlite;

/**
 * Column types of the insight tables in SQLite.
 */
public enum SQLiteDataType {
	VARCHAR_100, TEXT, TINY_INT_1, BIG_INT_20, DOUBLE, DATETIME
}
