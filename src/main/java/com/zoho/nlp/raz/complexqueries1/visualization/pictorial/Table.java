package com.zoho.nlp.raz.complexqueries1.visualization.pictorial;

/**
 * A table shown as the pictorial part of a complex query result: column names and the rows under them.
 */
public class Table {

    private final String[] columnNames;
    private final Row[] rows;

    public Table(String[] columnNames, Row... rows) {

        this.columnNames = columnNames;
        this.rows = rows;
    }
}
