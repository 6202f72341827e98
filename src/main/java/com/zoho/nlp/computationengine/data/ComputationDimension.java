package com.zoho.nlp.computationengine.data;

/**
 * A column the data is grouped by: a date column with a date function, or a text column.
 */
public class ComputationDimension extends ComputationColumn {

    public ComputationDimension(Long clusterID, Long tableID, Long columnID, String tableName, String columnName, ColumnType columnType, Function function) {
        super(clusterID, tableID, columnID, tableName, columnName, columnType, function);
    }
}
