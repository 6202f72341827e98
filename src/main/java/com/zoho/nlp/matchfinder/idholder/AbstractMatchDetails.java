/*
 * Pairs the span of a match with the query text it was found in, and exposes both through getters.
 */
package com.zoho.nlp.matchfinder.idholder;

import opennlp.tools.util.Span;

public class AbstractMatchDetails {

    protected Span matchSpan;
    protected String query;

    public AbstractMatchDetails(Span matchSpan, String query) {
        this.matchSpan = matchSpan;
        this.query = query;
    }

    public Span getMatchSpan() {
        return matchSpan;
    }

    public String getQuery() {
        return query;
    }
}
