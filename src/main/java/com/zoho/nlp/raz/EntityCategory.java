package com.zoho.nlp.raz;

/**
 * The role a column can take in a question: grouped by, aggregated, or filtered on.
 */
public enum EntityCategory {
    DIMENSION,
    MEASURE,
    FILTER;
}
