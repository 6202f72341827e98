package com.zoho.nlp.raz.querysuggestion.datamodel;

/**
 * The part of a query a column picked for a template token plays: QSTemplateReplacer keeps the
 * picked columns apart by it.
 */
public enum DefaultColumnType {
    MEASURE, DIMENSION, CRITERIA;
}
