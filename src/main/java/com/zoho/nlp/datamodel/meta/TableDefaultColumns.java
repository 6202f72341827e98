/*
 * Holds the IDs of a table's default dimension, measure and date columns as nullable Longs. Each
 * can be set after construction and is read back through its getDefault getter.
 */
package com.zoho.nlp.datamodel.meta;

public class TableDefaultColumns {

    private Long dimensionColumnID;
    private Long measureColumnID;
    private Long dateColumnID;

    public TableDefaultColumns(Long dimensionID, Long measureID, Long dateID) {
        this.dimensionColumnID = dimensionID;
        this.measureColumnID = measureID;
        this.dateColumnID = dateID;
    }

    /**
     * Leaves all three IDs null, so callers must handle null until the setters run.
     */
    public TableDefaultColumns() {
        this(null, null, null);
    }

    public void setDimensionColumnID(Long dimensionColumnID) {
        this.dimensionColumnID = dimensionColumnID;
    }

    public void setMeasureColumnID(Long measureColumnID) {
        this.measureColumnID = measureColumnID;
    }

    public void setDateColumnID(Long dateColumnID) {
        this.dateColumnID = dateColumnID;
    }

    public Long getDefaultDimensionID() {
        return dimensionColumnID;
    }

    public Long getDefaultMeasureID() {
        return measureColumnID;
    }

    public Long getDefaultDateID() {
        return dateColumnID;
    }

}
