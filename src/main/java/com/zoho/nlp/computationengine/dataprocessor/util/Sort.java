package com.zoho.nlp.computationengine.dataprocessor.util;

/**
 * Sort direction of a query's order by.
 */
public enum Sort {
    ASCENDING, DESCENDING;
}
