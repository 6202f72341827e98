/*
 * Holds one query as three strings, named for plain, HTML and JSON forms, which are read and
 * written only through plain accessors with no checks.
 */
package com.zoho.nlp.conversation.FollowupQueries;

public class FollowupQuery {

    private String query;

    private String queryInHtml;

    private String jsonQuery;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getQueryInHtml() {
        return queryInHtml;
    }

    public void setQueryInHtml(String queryInHtml) {
        this.queryInHtml = queryInHtml;
    }

    public String getJsonQuery() {
        return jsonQuery;
    }

    public void setJsonQuery(String jsonQuery) {
        this.jsonQuery = jsonQuery;
    }

}
