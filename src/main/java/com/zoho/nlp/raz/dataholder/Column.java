/*
 * Defines a column reference. Subclasses supply the name, table, type, function, formula flag and
 * metadata, while this base class stores the spans of the column and its function, plus an untyped
 * miscellaneous property. isTableAlone reads from the columnDetails metadata.
 */
package com.zoho.nlp.raz.dataholder;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.function.Function;

import opennlp.tools.util.Span;

public abstract class Column {
    /**
     * The base class never assigns this field, so a subclass must set it for isTableAlone to
     * return a value.
     */
    protected MetaDataInfo columnDetails;
    protected Span columnSpan;
    protected Span columnFunctionSpan;
    /**
     * Untyped, so callers must cast it to whatever type they stored.
     */
    protected Object nlpColumnMiscProp;

    public abstract void setMetaDataInformation(MetaDataInfo columnDetails);

    public abstract void setColumnName(String columnName);

    public abstract void setFunction(Function function);

    public abstract void setTableName(String tableName);

    public abstract void setColumnType(ColumnType columnType);

    public abstract void setFormulaColumnStatus(Boolean isFormulaColumn);

    public abstract String getColumnName();

    public abstract Function getFunction();

    public abstract String getTableName();

    public abstract Boolean isFormulaColumn();

    public abstract ColumnType getColumnType();

    public abstract MetaDataInfo getMetaDataInformation();

    public void setColumnSpan(Span columnSpan) {
        this.columnSpan = columnSpan;
    }

    public void setColumnFunctionSpan(Span columnFunctionSpan) {
        this.columnFunctionSpan = columnFunctionSpan;
    }

    public void setNLPColumnMiscProp(Object nlpColumnMiscProp) {
        this.nlpColumnMiscProp = nlpColumnMiscProp;
    }

    public Span getColumnSpan() {
        return columnSpan;
    }

    public Span getColumnFunctionSpan() {
        return columnFunctionSpan;
    }

    public Object getNLPColumnMiscProp() {
        return nlpColumnMiscProp;
    }

    /**
     * Returns null rather than false when no metadata is set. Unboxing that result into a boolean
     * would throw NullPointerException.
     */
    public Boolean isTableAlone() {
        if (columnDetails != null) {
            return columnDetails.isTableAlone();
        } else {
            return null;
        }
    }

}
