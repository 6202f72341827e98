package com.zoho.nlp.datamodel.data;

import com.zoho.nlp.raz.finder.dbdata.DBDataImpl;

/**
 * Gives the DBDataInterface implementation: DBDataImpl, which reads the column data held by the
 * program. It keeps no state, so one instance serves all callers.
 */
public class DBDataFactory {

	private static final DBDataInterface DB_DATA_IMPL = new DBDataImpl();

	public static DBDataInterface getDBDataImpl() {
		return DB_DATA_IMPL;
	}
}
