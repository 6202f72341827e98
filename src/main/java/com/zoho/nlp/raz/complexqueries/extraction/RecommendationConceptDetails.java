/*
 * Extraction details for a recommendation concept, carrying the user's query text alongside the
 * concept and output type.
 */
package com.zoho.nlp.raz.complexqueries.extraction;

import com.zoho.nlp.raz.complexqueries.Concept;
import com.zoho.nlp.raz.complexqueries.OutputType;

public class RecommendationConceptDetails extends ComplexQueryConceptDetails {

    /**
     * Package-private and not set by the constructor, so it stays null until setUserQuery is
     * called.
     */
    String userQuery;

    public RecommendationConceptDetails(Concept concept, OutputType outputType) {
        super(concept, outputType);
    }

    public String getUserQuery() {
        return userQuery;
    }

    public void setUserQuery(String userQuery) {
        this.userQuery = userQuery;
    }
}
