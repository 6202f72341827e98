package com.zoho.nlp.computationengine.Finder;

/**
 * Kind of correlation a question asks for (for example "measures strongly and positively
 * correlated with sales").
 */
public enum CorrelationType {
    STRONG_POSITIVE,
    MODERATE_POSITIVE,
    MODERATE_NEGATIVE,
    STRONG_NEGATIVE
}
