package com.zoho.nlp.scalarIdentifier.datamodel;

/**
 * Column type suggested from a column name, with whether it acts as a measure or a dimension.
 */
public class PredictedColumnType {

    private final Datatype columnType;
    private final boolean measure;
    private final boolean dimension;

    public PredictedColumnType(Datatype columnType, boolean measure, boolean dimension) {
        this.columnType = columnType;
        this.measure = measure;
        this.dimension = dimension;
    }

    public Datatype getColumnType() {
        return columnType;
    }
}
