/*
 * Holds one dimension column picked out of a user query: its table and column names, function,
 * formula flag, column type and sort order, next to the metadata and span fields it inherits from
 * Column. Callers fill an instance through the setters or clone one with the copy constructor,
 * then compare or hash it. Two dimensions count as the same when the table and column names match
 * ignoring case and the function is the identical instance. Sort type, column type and the formula
 * flag play no part in that identity.
 */
package com.zoho.nlp.raz.dataholder;

import com.zoho.nlp.dataholder.SortType;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.function.Function;

import java.util.Objects;

/**
 * <p>
 * This class holds necessary dimension information query.
 * <p>
 */
public class Dimension extends Column {

    private String columnName;
    private Function function;
    private String tableName;
    /**
     * Boxed, so it stays null until setFormulaColumnStatus is called; isFormulaColumn returns that
     * null as is, and unboxing it at a caller would throw NullPointerException.
     */
    private Boolean isFormulaColumn;
    private SortType sortType;
    private ColumnType columnType;
    private Boolean isTable;

    /**
     * <p>
     * Initialise the Dimension object.
     */
    public Dimension() {
        // Starts at DEFAULT so getSortType returns a value even when no sort was parsed from the
        // query.
        this.sortType = SortType.DEFAULT;
    }

    /**
     * The copy points at the same MetaDataInformation, span and extra property instances as the
     * source, so changes to those objects show in both.
     */
    public Dimension(Dimension otherObj) {
        this.columnDetails = otherObj.columnDetails;
        this.columnSpan = otherObj.columnSpan;
        this.columnFunctionSpan = otherObj.columnFunctionSpan;
        this.nlpColumnMiscProp = otherObj.nlpColumnMiscProp;
        this.columnName = otherObj.columnName;
        this.function = otherObj.function;
        this.tableName = otherObj.tableName;
        this.isFormulaColumn = otherObj.isFormulaColumn;
        this.sortType = otherObj.sortType;
        this.columnType = otherObj.columnType;
    }

    @Override
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    @Override
    public void setFunction(Function function) {
        this.function = function;
    }

    @Override
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public void setFormulaColumnStatus(Boolean isFormulaColumn) {
        this.isFormulaColumn = isFormulaColumn;
    }

    /**
     * <p>
     * Set sort type of this dimension column with {@link}SortType.
     * <p>
     * @param sortType
     */
    public void setSortType(SortType sortType) {
        // A null argument leaves the current sort type untouched, so this setter can't replace
        // DEFAULT or an earlier choice with null.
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
     * Get the sort type of this dimension column.
     * <p>
     * @return SortType, default value-{@code SortType.DEFAULT}.
     * @see {@link}SortType
     */
    public SortType getSortType() {
        return this.sortType;
    }

    @Override
    public ColumnType getColumnType() {
        return this.columnType;
    }

    @Override
    public boolean equals(Object obj) {
        // Any object that is not a Dimension is unequal, null included, since instanceof is false
        // for null.
        if (obj instanceof Dimension) {
            Dimension target = (Dimension) obj;
            // Names compare case-insensitively and null only matches null, so table "Sales" with
            // column "Region" equals table "SALES" with column "region" when the function is the
            // same. Function uses ==, so two distinct but equivalent Function objects make the
            // dimensions unequal.
            return (target.tableName == null ? this.tableName == null : target.tableName.equalsIgnoreCase(this.tableName))
                    && ((target.columnName == null && this.columnName == null) || (target.columnName != null && this.columnName != null && target.columnName.equalsIgnoreCase(this.columnName)))
                    && target.function == this.function;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes only the three fields that equals reads, starting from a seed of 7 and multiplying
        // by 37. Both names go through the shared caseInsensitiveHash helper rather than
        // String.hashCode, which gives different values for "Region" and "region".
        int hash = 7;
        hash = 37 * hash + com.zoho.nlp.dataholder.Dimension.caseInsensitiveHash(this.columnName);
        hash = 37 * hash + Objects.hashCode(this.function);
        hash = 37 * hash + com.zoho.nlp.dataholder.Dimension.caseInsensitiveHash(this.tableName);
        return hash;
    }

    @Override
    public String toString() {
        // Puts the platform line separator after each of the five labelled fields; column type,
        // metadata and spans are not printed.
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

// getter and setter
    /**
     * <p>
     * Store MetaDataInformation locations where entity details stored.
     * <p>
     * @param columnDetails
     */
    @Override
    public void setMetaDataInformation(MetaDataInfo columnDetails) {
        // Writes the inherited columnDetails field, the same one the copy constructor shares by
        // reference.
        this.columnDetails = columnDetails;
    }

    /**
     * <p>
     * column details related to current entity.
     * <p>
     * @return ColumnDetails
     */
    @Override
    public MetaDataInfo getMetaDataInformation() {
        return this.columnDetails;
    }

}
