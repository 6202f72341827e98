package com.zoho.nlp.stats;

/**
 * How the values gathered by UPDATE are reported: their SUM or their AVERAGE.
 */
public enum Function {
    SUM,
    AVERAGE
}
