package com.zoho.nlp.dataholder;

/**
 * This enum will be used to define which kind of sorting need to be applied on a
 * particular column..
 *
 */
public enum SortType {

    /**
     * DEFAULT is what Dimension and Measure start with, and what they keep when a null sort type
     * is set.
     */
    ASCENDING, DESCENDING, NO_SORT, DEFAULT,;
}
