/*
 * Holds one measure column picked out of a user query: table and column names, aggregate function,
 * an optional window function with the span of its words, formula flag, column type and sort
 * order, plus the metadata inherited from Column. It is filled through setters or cloned by the
 * copy constructor, then compared much like Dimension. Table and column names must match ignoring
 * case and the function must be the identical instance, with one extra rule: the window functions
 * must both be absent or be equal. Sort type starts as DEFAULT and the setter ignores null.
 */
package com.zoho.nlp.raz.dataholder;

import com.zoho.nlp.dataholder.SortType;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunctionHolder;

import java.util.Objects;

import opennlp.tools.util.Span;

/**
 * <p>
 * This class holds necessary measure information query.
 * <p>
 */
public class Measure extends Column {

    private String columnName;
    private Function function;
    /**
     * Null when the measure has no window function; equals treats that null as a value of its own,
     * matching only another null.
     */
    private WindowFunctionHolder windowFunction;
    private String tableName;
    private Boolean isFormulaColumn;
    private SortType sortType;
    private ColumnType columnType;
    private Span windowFunctionSpan;

    /**
     * <p>
     * Initialise the Measure object.
     */
    public Measure() {
        this.sortType = SortType.DEFAULT;
    }

    /**
     * Copies references only, so the metadata, window function and window function span are shared
     * with the source object.
     */
    public Measure(Measure otherObj) {
        this.columnDetails = otherObj.columnDetails;
        this.columnName = otherObj.columnName;
        this.function = otherObj.function;
        this.windowFunction = otherObj.windowFunction;
        this.tableName = otherObj.tableName;
        this.isFormulaColumn = otherObj.isFormulaColumn;
        this.sortType = otherObj.sortType;
        this.columnType = otherObj.columnType;
        this.windowFunctionSpan = otherObj.windowFunctionSpan;
    }

    @Override
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    @Override
    public void setFunction(Function function) {
        this.function = function;
    }

    public void setWindowFunction(WindowFunctionHolder windowFunction) {
        this.windowFunction = windowFunction;
    }

    @Override
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public void setFormulaColumnStatus(Boolean isFormulaColumn) {
        this.isFormulaColumn = isFormulaColumn;
    }

    public void setWindowFunctionSpan(Span windowFunctionSpan) {
        this.windowFunctionSpan = windowFunctionSpan;
    }

    /**
     * <p>
     * Sets SortType for current entity column details.
     * <p>
     * @param sortType
     * @see {@link} SortType
     */
    public void setSortType(SortType sortType) {
        // Null is ignored, keeping DEFAULT or the earlier sort type in place.
        if (null != sortType) {
            this.sortType = sortType;
        }
    }

    @Override
    public void setColumnType(ColumnType columnType) {
        this.columnType = columnType;
    }

    @Override
    public String getColumnName() {
        return this.columnName;
    }

    @Override
    public Function getFunction() {
        return this.function;
    }

    public WindowFunctionHolder getWindowFunction() {
        return this.windowFunction;
    }

    @Override
    public String getTableName() {
        return this.tableName;
    }

    @Override
    public Boolean isFormulaColumn() {
        return this.isFormulaColumn;
    }

    /**
     * <p>
     * Get the sort type of this measure column.
     * <p>
     * @return SortType, default value-{@code SortType.DEFAULT}.
     * @see {@link} SortType
     */
    public SortType getSortType() {
        return this.sortType;
    }

    @Override
    public ColumnType getColumnType() {
        return this.columnType;
    }

    /**
     * <p>
     * Used to get Span object of a window function.
     * <p>
     * @return Span
     */
    public Span getWindowFunctionSpan() {
        return this.windowFunctionSpan;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Measure) {
            Measure target = (Measure) obj;
            // Works out whether the window functions agree: both null gives TRUE, both present
            // gives the result of their equals, and exactly one null gives FALSE. For example, a
            // SUM measure with a window function and the same SUM measure without one are unequal.
            Boolean windowFnStatus = Boolean.TRUE;
            if (this.windowFunction != null && target.windowFunction != null) {
                if (!this.windowFunction.equals(target.windowFunction)) {
                    windowFnStatus = Boolean.FALSE;
                }
            } else if (this.windowFunction != null || target.windowFunction != null) {
                windowFnStatus = Boolean.FALSE;
            }
            // Same name rule as Dimension: case-insensitive, with null matching only null. The
            // function is compared with ==, and the window result is combined last.
            return (target.tableName == null ? this.tableName == null : target.tableName.equalsIgnoreCase(this.tableName))
                    && (target.columnName == null ? this.columnName == null : target.columnName.equalsIgnoreCase(this.columnName))
                    && target.function == this.function
                    && windowFnStatus;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Seeds 7 and multiplies by 97 over the two names, hashed through caseInsensitiveHash, and
        // the function. The window function is left out, so measures that differ only there share
        // a hash and only equals tells them apart; equal measures still always hash alike.
        hash = 97 * hash + com.zoho.nlp.dataholder.Dimension.caseInsensitiveHash(this.columnName);
        hash = 97 * hash + Objects.hashCode(this.function);
        hash = 97 * hash + com.zoho.nlp.dataholder.Dimension.caseInsensitiveHash(this.tableName);
        return hash;
    }

    @Override
    public String toString() {
        // Prints the same five fields as Dimension; the window function, its span and the column
        // type are not shown.
        String lineSeparator = System.getProperty("line.separator");
        StringBuilder builder = new StringBuilder();
        builder.append("Table Name: ");
        builder.append(this.tableName);
        builder.append(lineSeparator);
        builder.append("Column Name: ");
        builder.append(this.columnName);
        builder.append(lineSeparator);
        builder.append("Function: ");
        builder.append(this.function);
        builder.append(lineSeparator);
        builder.append("isFormulaColumn: ");
        builder.append(this.isFormulaColumn);
        builder.append(lineSeparator);
        builder.append("sortType: ");
        builder.append(this.sortType);
        builder.append(lineSeparator);
        return builder.toString();
    }

// getters and setter
    /**
     * <p>
     * Set ColumnDetails of this measure entity.
     * <p>
     * @param columnDetails
     */
    @Override
    public void setMetaDataInformation(MetaDataInfo columnDetails) {
        // Sets the inherited columnDetails field, which the copy constructor shares by reference.
        this.columnDetails = columnDetails;
    }

    @Override
    public MetaDataInfo getMetaDataInformation() {
        return this.columnDetails;
    }

}
