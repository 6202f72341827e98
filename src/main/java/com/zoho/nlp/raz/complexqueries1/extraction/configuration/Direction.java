/*
 * Two signs that DiagnosticsConfig writes by name under direction.
 */
package com.zoho.nlp.raz.complexqueries1.extraction.configuration;

public enum Direction {
    POSITIVE,
    NEGATIVE
}
