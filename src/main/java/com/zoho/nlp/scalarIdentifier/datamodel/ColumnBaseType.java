package com.zoho.nlp.scalarIdentifier.datamodel;

/**
 * Broad type of a column as stored: a measure (NUMERIC), a text column or a date column. Keyword
 * matches that name a measure are dropped for TEXT and DATE columns.
 */
public enum ColumnBaseType {
    NUMERIC,
    TEXT,
    DATE
}
