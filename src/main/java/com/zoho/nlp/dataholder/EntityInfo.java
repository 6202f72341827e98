/*
 * Abstract base for matched query entities. It stores the table and column a phrase resolved to,
 * the function applied, a formula flag, the column metadata and the spans of the column and
 * function words. The constructor copies the table and column names out of the metadata once and
 * then holds them as separate fields. Equality and hashing both use the table, column and function
 * ignoring case, plus the formula flag. Rank, entity id, column type, the explicit flag and axis
 * position are carried but not compared.
 */
package com.zoho.nlp.dataholder;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.interpretation.AxisPosition;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.Objects;

import opennlp.tools.util.Span;

public abstract class EntityInfo {

    protected String tableName;
    protected String columnName;
    protected String function;
    protected Boolean isFormulaColumn;
    protected ColumnType columnType;
    protected Double functionRank;
    protected Integer entityID;

    protected MetaDataInfo columnDetails;
    protected Boolean explicitEntity;
    protected Span columnSpan;
    protected Span columnFunctionSpan;
    private AxisPosition axisPosition;

    /**
     * columnDetails must be non-null, because its table and column names are read here. Either
     * span may be null.
     */
    public EntityInfo(MetaDataInfo columnDetails, String function, Boolean isFormulaColumn, Boolean explicitEntity, Span entitySpan, Span functionSpan) {
        this.columnDetails = columnDetails;
        this.tableName = columnDetails.getTableName();
        this.columnName = columnDetails.getColumnName();
        this.function = function;
        this.isFormulaColumn = isFormulaColumn;
        this.explicitEntity = explicitEntity;
        this.columnSpan = entitySpan;
        this.columnFunctionSpan = functionSpan;
    }

    public void setColumnSpan(Span entitySpan) {
        this.columnSpan = entitySpan;
    }

    public void setColumnFunctionSpan(Span functionSpan) {
        this.columnFunctionSpan = functionSpan;
    }

    public void setColumnType(ColumnType columnType) {
        this.columnType = columnType;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setFunctionRank(Double rank) {
        this.functionRank = rank;
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getFunction() {
        return function;
    }

    public MetaDataInfo getMetaDataInformation() {
        return this.columnDetails;
    }

    public Boolean isFormulaColumn() {
        return isFormulaColumn;
    }

    public ColumnType getColumnType() {
        return columnType;
    }

    public Double getFunctionRank() {
        return functionRank;
    }

    public Span getColumnSpan() {
        return columnSpan;
    }

    public Span getColumnFunctionSpan() {
        return columnFunctionSpan;
    }

    public Boolean isExplicitEntity() {
        return explicitEntity;
    }

    public Integer getEntityID() {
        return entityID;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof EntityInfo) {
            EntityInfo mea = (EntityInfo) o;
            // Calls equalsIgnoreCase on the other object's table, column and function, so all
            // three must be non-null there. The formula flag uses Objects.equals, so two nulls
            // match.
            return mea.tableName.equalsIgnoreCase(this.tableName)
                    && mea.columnName.equalsIgnoreCase(this.columnName)
                    && mea.function.equalsIgnoreCase(this.function)
                    && Objects.equals(mea.isFormulaColumn, isFormulaColumn);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Names fold case through caseInsensitiveHash, so entities that differ only in letter case
        // hash alike, as equals requires. Any overflow simply wraps in int arithmetic.
        hash = 97 * hash + Dimension.caseInsensitiveHash(this.tableName);
        hash = 97 * hash + Dimension.caseInsensitiveHash(this.columnName);
        hash = 97 * hash + Dimension.caseInsensitiveHash(this.function);
        hash = 97 * hash + Objects.hashCode(this.isFormulaColumn);
        hash = 97 * hash;
        return hash;
    }

    public AxisPosition getAxisPosition() {
        return axisPosition;
    }

    public void setAxisPosition(AxisPosition axisPosition) {
        this.axisPosition = axisPosition;
    }

    @Override
    public String toString() {
        // Produces a single-line summary of the four identity fields. It does not read the
        // metadata, so it works before the metadata is set.
        StringBuilder message = new StringBuilder();
        message.append(" tableName:").append(tableName);
        message.append("   columnName:").append(columnName);
        message.append("   function:").append(function);
        message.append("   isFormulaColumn:").append(isFormulaColumn);
        return message.toString();
    }
}
