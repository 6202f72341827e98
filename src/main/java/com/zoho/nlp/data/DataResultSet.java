package com.zoho.nlp.data;

import java.sql.ResultSet;

/**
 * Data as an open JDBC result set whose columns are the dimensions of the request, then its
 * measures. Whoever reads it closes it.
 */
public class DataResultSet extends RAZData {

    private final ResultSet resultSet;

    public DataResultSet(ResultSet resultSet) {
        this.resultSet = resultSet;
    }

    public ResultSet getResultSet() {
        return resultSet;
    }
}
