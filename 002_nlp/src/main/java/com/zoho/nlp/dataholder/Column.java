package com.zoho.nlp.dataholder;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dataholder.format.Format;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.util.Entity;

import java.util.ArrayList;
import java.util.List;

import opennlp.tools.util.Span;

/**
 * Base for a column of an interpreted query. It holds the names, function, type and formula flag,
 * the metadata the column was matched to, the span of the column mention, the span of its function
 * mention, the value format and a free-form extra property. The IDs come from the metadata.
 */
public abstract class Column implements IColumn, Entity {

    protected MetaDataInfo columnDetails;
    protected String tableName;
    protected String columnName;
    protected Function function;
    protected Boolean isFormulaColumn;
    protected ColumnType columnType;
    protected Span columnSpan;
    protected Span columnFunctionSpan;
    protected Format format;
    /**
     * Untyped. Callers cast it to whatever they stored.
     */
    protected Object nlpColumnMiscProp;

    public abstract void setMetaDataInformation(MetaDataInfo columnDetails);

    public abstract void setColumnName(String columnName);

    public abstract void setFunction(Function function);

    public abstract void setTableName(String tableName);

    public abstract void setColumnType(ColumnType columnType);

    public abstract void setFormulaColumnStatus(Boolean isFormulaColumn);

    public MetaDataInfo getMetaDataInformation() {
        return columnDetails;
    }

    /**
     * The metadata the column was matched to, as a one-element array; empty when it has none.
     */
    @Override
    public MetaDataInfo[] getMetas() {
        return columnDetails != null ? new MetaDataInfo[] {columnDetails} : new MetaDataInfo[0];
    }

    @Override
    public String getColumnName() {
        return columnName;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public Function getFunction() {
        return function;
    }

    @Override
    public Boolean isFormulaColumn() {
        return isFormulaColumn;
    }

    @Override
    public ColumnType getColumnType() {
        return columnType;
    }

    /**
     * Null when no metadata has been set; likewise for the table and column IDs.
     */
    @Override
    public Long getClusterID() {
        return columnDetails != null ? columnDetails.getClusterID() : null;
    }

    @Override
    public Long getTableID() {
        return columnDetails != null ? columnDetails.getTableID() : null;
    }

    @Override
    public Long getColumnID() {
        return columnDetails != null ? columnDetails.getColumnID() : null;
    }

    @Override
    public IDHolder getIDHolder() {
        return columnDetails != null ? columnDetails.getIDHolder() : null;
    }

    /**
     * The name the question used for the column when the metadata knows it, else the column name.
     */
    @Override
    public String getDisplayColumnName() {
        if (columnDetails != null && columnDetails.getColumnNameUsedInQuery() != null) {
            return columnDetails.getColumnNameUsedInQuery();
        }
        return columnName;
    }

    /**
     * Returns null, not false, when no metadata has been set.
     */
    @Override
    public Boolean isTableAlone() {
        if (columnDetails != null) {
            return columnDetails.isTableAlone();
        } else {
            return null;
        }
    }

    @Override
    public Format getFormat() {
        return format;
    }

    @Override
    public void setFormat(Format format) {
        this.format = format;
    }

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
     * A new modifiable list holding the column span when there is one; subclasses append their
     * own spans.
     */
    public List<Span> getSpans() {
        List<Span> spans = new ArrayList<>();
        if (this.columnSpan != null) {
            spans.add(this.columnSpan);
        }
        return spans;
    }

    /**
     * Replaces the column span by its image under the mapper (for instance, to shift spans after a
     * token is inserted); subclasses map their own spans too.
     */
    public void setSpans(java.util.function.Function<Span, Span> spanMapperFn) {
        if (this.columnSpan != null) {
            this.columnSpan = spanMapperFn.apply(this.columnSpan);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
