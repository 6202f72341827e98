package com.zoho.nlp.aql.dbquery;

/**
 * The kind of database query made for each interpreted query. NONE makes none.
 */
public enum DBQueryType {
    NONE, SQL;
}
