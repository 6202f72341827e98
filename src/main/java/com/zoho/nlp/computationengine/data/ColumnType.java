package com.zoho.nlp.computationengine.data;

/**
 * Type of a computation column. DATE columns are the time axis; the number types are measures;
 * the rest are text-like dimensions.
 */
public enum ColumnType {
    PLAIN, MULTI_LINE, EMAIL, URL, AUTO, NUMBER, POSITIVE_NUMBER, DECIMAL_NUMBER, CURRENCY, PERCENT, GEO, DATE, BOOLEAN, PERSON, ORG, ENUM, NO_TYPE;
}
