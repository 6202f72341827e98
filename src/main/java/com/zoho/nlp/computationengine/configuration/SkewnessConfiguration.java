/*
 * Wraps the skewness method a computation should use in an immutable holder, set once by the
 * constructor.
 */
package com.zoho.nlp.computationengine.configuration;

import com.zoho.nlp.computationengine.Finder.SkewnessMethod;

/**
 * How skewness is measured.
 */
public class SkewnessConfiguration {

    private final SkewnessMethod skewnessMethod;

    public SkewnessConfiguration(SkewnessMethod skewnessMethod) {
        this.skewnessMethod = skewnessMethod;
    }

}
