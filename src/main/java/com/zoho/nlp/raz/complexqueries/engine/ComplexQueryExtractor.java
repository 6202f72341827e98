/*
 * Contract for code that takes a user query with its concept, language and owner and returns the
 * extracted details as a String.
 */
package com.zoho.nlp.raz.complexqueries.engine;

import com.zoho.nlp.raz.complexqueries.Concept;

public abstract class ComplexQueryExtractor {

    /**
     * The data argument is typed Object, so each implementation must cast it to what it expects;
     * any failure surfaces as a checked Exception.
     */
    public abstract String extractQueryDetails(Concept concept, String query, String language, Long ownerId , Object data) throws Exception;
}
