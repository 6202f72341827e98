/*
 * Base of the engine's measure, dimension and criteria columns: it holds a column's cluster, table
 * and column IDs, display names, type and applied function. Equality and hash code use the IDs,
 * function and type, so columns can serve as set members and as parts of Meta keys. The display
 * names are left out of both, and so is the instance ID.
 */
package com.zoho.nlp.computationengine.data;

import java.util.Objects;

/**
 * A data model column as the computation engine sees it: its IDs, names, type and the function
 * applied to it. Equality uses IDs, function and column type; names are ignored.
 */
public abstract class ComputationColumn {

    private final Long clusterID;
    private final Long tableID;
    private final Long columnID;
    private final String tableName;
    private final String columnName;
    /**
     * Type and function are settable but take part in equals and hashCode, so they must not change
     * while the column sits in a hash set or inside a Meta used as a key.
     */
    private ColumnType columnType;
    private Function function;
    private Long instanceID;

    public ComputationColumn(Long clusterID, Long tableID, Long columnID, String tableName, String columnName, ColumnType columnType, Function function) {
        this.clusterID = clusterID;
        this.tableID = tableID;
        this.columnID = columnID;
        this.tableName = tableName;
        this.columnName = columnName;
        this.columnType = columnType;
        this.function = function;
    }

    public Long getClusterID() {
        return clusterID;
    }

    public Long getTableID() {
        return tableID;
    }

    public Long getColumnID() {
        return columnID;
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public ColumnType getColumnType() {
        return columnType;
    }

    public void setColumnType(ColumnType columnType) {
        this.columnType = columnType;
    }

    public Function getFunction() {
        return function;
    }

    public void setFunction(Function function) {
        this.function = function;
    }

    public Long getInstanceID() {
        return instanceID;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Comparing exact classes means a dimension and a measure with the same IDs, function and
        // type are never equal.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        ComputationColumn column = (ComputationColumn) object;
        // Null IDs match only null IDs; the names and the instance ID play no part here.
        return Objects.equals(clusterID, column.clusterID) && Objects.equals(tableID, column.tableID)
                && Objects.equals(columnID, column.columnID) && function == column.function && columnType == column.columnType;
    }

    @Override
    public int hashCode() {
        // Built from the same fields equals compares, so equal columns always hash alike.
        return Objects.hash(clusterID, tableID, columnID, function, columnType);
    }

    @Override
    public String toString() {
        // Gives, for example, Sales.Amount(SUM); a null function prints as "null".
        return tableName + "." + columnName + "(" + function + ")";
    }
}
