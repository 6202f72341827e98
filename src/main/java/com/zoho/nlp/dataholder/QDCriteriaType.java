package com.zoho.nlp.dataholder;

/**
 * Represents supported criteria types in NLP.
 */
public enum QDCriteriaType {
    DATE_CRITERIA,
    NUMERIC_CRITERIA,
    TOP_BOTTOM_CRITERIA,
    STRING_CRITERIA,
    UNKNOWN_CRITERIA;
}
