/*
 * Enumerates two match kinds, DIMENSION and MEASURE, with no state.
 */
package com.zoho.nlp.matchfinder.dbmeta;

public enum DictMatchType {
    DIMENSION,
    MEASURE;

}
