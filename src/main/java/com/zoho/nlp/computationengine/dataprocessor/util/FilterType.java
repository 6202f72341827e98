package com.zoho.nlp.computationengine.dataprocessor.util;

/**
 * Comparison of a filter: the column equals one of the values, equals none of them, or is not
 * null (no values).
 */
public enum FilterType {
    EQUAL, NOT_EQUAL, NOT_NULL;
}
