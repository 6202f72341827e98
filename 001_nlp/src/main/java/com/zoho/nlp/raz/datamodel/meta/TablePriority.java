package com.zoho.nlp.raz.datamodel.meta;

/**
 * Ordinal order is HIGH, MEDIUM, LOW, then DEFAULT last.
 */
public enum TablePriority {
    HIGH, MEDIUM, LOW, DEFAULT
}
