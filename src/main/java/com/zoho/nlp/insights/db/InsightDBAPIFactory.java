/*
 * Builds a new SQLite-backed insight DB API on each call, returning the same kind of object
 * whatever forFormulaColumn is.
 */
package com.zoho.nlp.insights.db;

import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteDBAPI;

public class InsightDBAPIFactory {

	public static InsightDBAPIInterface getInsightDBAPIInterface(boolean forFormulaColumn) {
		return new InsightSQLiteDBAPI();
	}

}
