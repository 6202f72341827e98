/*
 * Holds one query string as a SkillQuery; the string is set at construction and never changed.
 */
package com.zoho.nlp.conversation.context;

public class ComplexSkillQuery extends SkillQuery {

    private final String query;

    public ComplexSkillQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
