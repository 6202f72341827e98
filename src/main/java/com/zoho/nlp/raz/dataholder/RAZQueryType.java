package com.zoho.nlp.raz.dataholder;

/**
 * Whether a query is a plain one or was answered by the complex query flow.
 */
public enum RAZQueryType {
    NORMAL, COMPLEX_QUERY;
}
