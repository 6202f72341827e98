package com.zoho.nlp.scalarIdentifier.SRL;

/**
 * Role a column plays in a question, from the default functions its scalar type carries: a
 * primary or lookup column, a column with both a default measure and dimension function, only
 * one of them, or none.
 */
public enum ColumnSRLFunctionType {
    PRIMARY_OR_LOOKUP,
    MEASURE_AND_DIMENSION,
    MEASURE,
    DIMENSION,
    NONE
}
