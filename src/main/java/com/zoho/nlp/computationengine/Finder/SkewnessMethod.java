package com.zoho.nlp.computationengine.Finder;

/**
 * How SkewnessEngine measures skewness. MOMENT_BASED_SKEWNESS: the third standardized moment with
 * the sample correction, n / ((n - 1)(n - 2)) * sum(((x - mean) / sd)^3).
 */
public enum SkewnessMethod {
    MOMENT_BASED_SKEWNESS
}
