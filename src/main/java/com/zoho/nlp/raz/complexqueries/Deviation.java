package com.zoho.nlp.raz.complexqueries;

/**
 * The side of the usual value a complex query asks about: above it or below it.
 */
public enum Deviation {
    POSITIVE,
    NEGATIVE
}
