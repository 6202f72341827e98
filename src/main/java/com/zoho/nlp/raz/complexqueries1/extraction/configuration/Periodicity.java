/*
 * Five time granularities; CorrelationConfig writes the chosen one by name.
 */
package com.zoho.nlp.raz.complexqueries1.extraction.configuration;

public enum Periodicity {
    YEARLY,
    QUARTERLY,
    MONTHLY,
    WEEKLY,
    DAILY
}
