/*
 * Abstract query contract that returns table rows as a string matrix for the chosen column metas,
 * optionally capped by a row limit.
 */
package com.zoho.nlp.insights.db;

import com.zoho.nlp.insights.db.column.Meta;

public abstract class InsightDQL extends InsightDB {

	public InsightDQL(DBProp dbProp) {
		super(dbProp);
	}
	
	abstract public String[][] selectData(String tableName, Meta... columns);

	abstract public String[][] selectData(String tableName, long limit, Meta... columns);

}
