package com.zoho.nlp.aql.dbquery;

/**
 * The context of an engine built without one: it asks for no database query, so the interpreted
 * queries are returned as they are.
 */
public class DefaultDBQueryContext implements DBQueryContext {

    @Override
    public DBQueryType getDBQueryType() {
        return DBQueryType.NONE;
    }
}
