package com.zoho.nlp.computationengine.datahandler;

import java.sql.Connection;

/**
 * The SQLite connection the in-memory tables live in.
 */
public class SQLiteDBProperties extends DBProperties {

    private final Connection connection;

    public SQLiteDBProperties(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }
}
