/*
 * Holds a column plus a window-function holder, with equality and hashing built from the
 * identifying fields only. Equality and hashing compare cluster, table and column IDs, function,
 * column type and window function, but not the table or column names. Two measures that differ
 * only in those names therefore count as equal and hash alike.
 */
package com.zoho.nlp.computationengine.data;

import java.util.Objects;

public class ComputationMeasure extends ComputationColumn {
    
    /**
     * May be null; Objects.equals and Objects.hashCode below treat two null holders as equal.
     */
    WindowFunctionHolder windowFunction;
    
    public ComputationMeasure(Long clusterID, Long tableID, Long columnID, String tableName, String columnName, ColumnType columnType, Function function, WindowFunctionHolder windowFunction) {
        super(clusterID, tableID, columnID, tableName, columnName, columnType, function);
        this.windowFunction = windowFunction;
    }

    public WindowFunctionHolder getWindowFunction() {
        return windowFunction;
    }
    
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // The getClass comparison means a subclass instance never equals a plain
        // ComputationMeasure, even with identical fields.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        ComputationMeasure measure = (ComputationMeasure) object;
        // These are the same six fields hashCode uses, which keeps the equals/hashCode contract
        // when either method changes.
        return (Objects.equals(getClusterID(), measure.getClusterID())
                && Objects.equals(getTableID(), measure.getTableID()) 
                && Objects.equals(getColumnID(), measure.getColumnID())
                && Objects.equals(getFunction(), measure.getFunction())
                && Objects.equals(getColumnType(), measure.getColumnType())
                && Objects.equals(getWindowFunction(), measure.getWindowFunction()));
    }

    @Override
    public int hashCode() {
        // Each field is folded in as hash = 23 * hash + fieldHash, so the result depends on field
        // order; int overflow simply wraps.
        int hash = 3;
        hash = 23 * hash + Objects.hashCode(getClusterID());
        hash = 23 * hash + Objects.hashCode(getTableID());
        hash = 23 * hash + Objects.hashCode(getColumnID());
        hash = 23 * hash + Objects.hashCode(getFunction());
        hash = 23 * hash + Objects.hashCode(getColumnType());
        hash = 23 * hash + Objects.hashCode(getWindowFunction());
        return hash;
    }
     
}
