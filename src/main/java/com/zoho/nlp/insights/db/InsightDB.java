/*
 * Base type for the insight database helpers; it keeps the DBProp given at construction and
 * exposes it to subclasses.
 */
package com.zoho.nlp.insights.db;

/**
 * Holds the database properties
 *
 */
public abstract class InsightDB {
	
	private DBProp dbProp;

	public InsightDB(DBProp dbProp) {
		
		this.dbProp = dbProp;
	}
	
	public DBProp getDBProp() {
		
		return this.dbProp;
	}

}
