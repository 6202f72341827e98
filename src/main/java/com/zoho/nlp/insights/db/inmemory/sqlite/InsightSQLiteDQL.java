/*
 * SQLite read side of the insight store, built on a SQLiteDBProp like the DDL and DML classes.
 * Both selectData variants throw UnsupportedOperationException, so no rows are read through it.
 */
package com.zoho.nlp.insights.db.inmemory.sqlite;

import com.zoho.nlp.insights.db.InsightDQL;
import com.zoho.nlp.insights.db.column.Meta;

public class InsightSQLiteDQL extends InsightDQL {

    public InsightSQLiteDQL( SQLiteDBProp sQLiteDBProp ) {
        super(sQLiteDBProp);
    }

    @Override
    public String[][] selectData(String tableName, Meta... dbColumns) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String[][] selectData(String tableName, long limitRows, Meta... dbColumns) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    
}
