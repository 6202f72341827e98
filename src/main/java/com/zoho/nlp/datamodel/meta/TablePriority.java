/*
 * Four priority values for a table: HIGH, MEDIUM, LOW and DEFAULT.
 */
package com.zoho.nlp.datamodel.meta;

public enum TablePriority {
    HIGH, MEDIUM, LOW, DEFAULT
}
