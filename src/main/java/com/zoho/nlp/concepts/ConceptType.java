package com.zoho.nlp.concepts;

/**
 * A concept asked for in a question (forecast, trend, correlation...). Each engine provides its
 * own set; the code identifies the concept within that set.
 */
public interface ConceptType {

    int getConceptType();
}
