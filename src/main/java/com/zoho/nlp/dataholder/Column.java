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
 * Base for a column of an interpreted query. It holds the names, function, type and formula flag
 * and the value format; the metadata the column was matched to, the span of the column mention,
 * the span of its function mention and a free-form extra property are kept by the older
 * raz.dataholder Column it extends. The IDs come from the metadata.
 */
public abstract class Column extends com.zoho.nlp.raz.dataholder.Column implements IColumn, Entity {

    protected String tableName;
    protected String columnName;
    protected Function function;
    protected Boolean isFormulaColumn;
    protected ColumnType columnType;
    protected Format format;

    @Override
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

    @Override
    public Format getFormat() {
        return format;
    }

    @Override
    public void setFormat(Format format) {
        this.format = format;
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
