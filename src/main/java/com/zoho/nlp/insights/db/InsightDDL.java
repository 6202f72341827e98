/*
 * Abstract DDL contract on top of InsightDB. Subclasses create and drop the database and create,
 * truncate or drop tables, each reporting the outcome as a Boolean. createTable takes dimensions
 * and measures as columns, plus a flag marking the parent table.
 */
package com.zoho.nlp.insights.db;

import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;

public abstract class InsightDDL extends InsightDB {

	public InsightDDL(DBProp dbProp) {
		super(dbProp);
	}

	abstract public Boolean createDatabase();
	
	abstract public Boolean dropDatabase();
	
	abstract public Boolean createTable(String tableName, InsightDimension[] insightMetaDims, InsightMeasure[] addColumnsToParentMeta, Boolean isParentTable);

	abstract public Boolean truncateTable(String tableName);
	
	abstract public Boolean dropTable(String tableName);

}
