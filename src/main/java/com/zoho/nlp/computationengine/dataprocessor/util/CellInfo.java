package com.zoho.nlp.computationengine.dataprocessor.util;

/**
 * One cell of a query result: the value as text, under the alias of its query column or under a
 * plain label for computed cells (e.g. "concentration").
 */
public class CellInfo<T> {

    private final QueryColumn column;
    private final String aliasName;
    private final String value;

    public CellInfo(QueryColumn column, String value) {
        this.column = column;
        this.aliasName = column.getDBAliasColName();
        this.value = value;
    }

    public CellInfo(String aliasName, String value) {
        this.column = null;
        this.aliasName = aliasName;
        this.value = value;
    }

    /**
     * Null for a cell made from a plain label.
     */
    public QueryColumn getQueryColumn() {
        return column;
    }

    public String getAliasName() {
        return aliasName;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "CellInfo{" + "column=" + aliasName + ", value=" + value + '}';
    }
}
