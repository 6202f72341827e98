package com.zoho.nlp.aql.dbquery;

/**
 * Tells an engine which kind of database query to make for the queries it interprets.
 */
public interface DBQueryContext {

    public DBQueryType getDBQueryType();
}
