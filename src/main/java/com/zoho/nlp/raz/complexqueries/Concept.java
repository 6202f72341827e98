/*
 * Kinds of analysis a complex query can request, one constant per concept.
 */
package com.zoho.nlp.raz.complexqueries;

public enum Concept {

    CORRELATION,
    TREND,
    CONTRIBUTION,
    OUTLIER,
    TIME_OVER_TIME,
    SKEWNESS,
    STD_DEV,
    COEFF_OF_VAR,
    MODE,
    FORECAST,
    DIAGNOSIS,
    GENERAL_ANALYSIS,
    RECOMMENDATION
}
