package com.zoho.nlp.datamodel.meta;

/**
 * Gives the DBMetaInterface implementation: NLPDBMeta, which reads the data model held by the
 * program. It keeps no state, so one instance serves all callers.
 */
public class DBMetaFactory {

	private static final DBMetaInterface DB_META_IMPL = new NLPDBMeta();

	public static DBMetaInterface getDBMetaImpl() {
		return DB_META_IMPL;
	}
}
