/*
 * Abstract insert contract: subclasses write a RAZData result into the named table using the given
 * column list, and may raise NLPException.
 */
package com.zoho.nlp.insights.db;

import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.dataholder.InsightColumn;

import java.util.List;

public abstract class InsightDML extends InsightDB {

	public InsightDML(DBProp dbprop) {
		super(dbprop);
	}

	public abstract Boolean insertData(String tableName, List<InsightColumn> columns, RAZData razData) throws NLPException;

}
