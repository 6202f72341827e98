/*
 * Lists twenty analysis concepts, each carrying a fixed integer code returned by getConceptType.
 * ConceptsInterpreter matches concept-file entity types against these constants' lowercased names.
 */
package com.zoho.nlp.raz.concepts;

import com.zoho.nlp.concepts.ConceptType;

public enum RAZConceptType implements ConceptType {
    FORECAST(1),
    TREND(2),
    CORRELATION(3),
    HISTOGRAM(4),
    FREQUENT(5),
    COMPARE(6),
    DISTRIBUTION(7),
    OUTLIER(8),
    CONTRIBUTION(9),
    TIME_OVER_TIME(10),
    SKEWNESS(11),
    STD_DEV(12),
    COEFF_OF_VAR(13),
    MODE(14),
    GROWTH(15),
    DIAGNOSIS(16), // RCA
    GENERAL_ANALYSIS(17),
    RECOMMENDATION(18),
    QUERYABLE_INSIGHT_FORECAST(19),
    QUERYABLE_INSIGHT_TREND(20);

    /**
     * Runs 1 to 20 in declaration order, i.e. ordinal() plus one.
     */
    private int razConceptType;

    private RAZConceptType(int razConceptType) {
        this.razConceptType = razConceptType;
    }

    @Override
    public int getConceptType() {
        return razConceptType;
    }

}
