/*
 * Holds one question's text forms and token arrays as plain fields with getters and setters.
 * SentenceBuilder fills them in one constructor call, and QueryDetails.clone copies them the same
 * way. The getters return the stored arrays and list themselves, so changing them changes the
 * sentence.
 */
package com.zoho.nlp.querydetails;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The question in its forms: as the user typed it, standardized, rebuilt from the standardized
 * and from the stemmed tokens, and the three token arrays (standardized, original-case aligned
 * with them, stemmed). It also keeps the questions the user entered in the conversation so far.
 */
public class Sentence {

    @JsonProperty("uq")
    private String userQuery;

    @JsonProperty("sq")
    private String standardizedQuery;

    /**
     * The standardized tokens joined with single spaces by SentenceBuilder.
     */
    @JsonProperty("qfsdt")
    private String queryFromStandardizedTokens;

    /**
     * The stemmed tokens, joined the same way.
     */
    @JsonProperty("qfsmt")
    private String queryFromStemmedTokens;

    @JsonProperty("sdt")
    private String[] standardizedTokens;

    @JsonProperty("tat")
    private String[] tokensAfterTokenization;

    /**
     * SentenceBuilder builds one entry per standardized token, at the same index.
     */
    @JsonProperty("smt")
    private String[] stemmedTokens;

    /**
     * Starts empty rather than null; neither constructor touches it, so only the setter can
     * replace it, null included.
     */
    @JsonProperty("ueq")
    private List<String> userEnteredQueries = new ArrayList<>();

    /**
     * Leaves every field null except the query list, which starts empty; the JSON mapper can fill
     * the rest from the keyed properties.
     */
    public Sentence() {
    }

    public Sentence(String userQuery, String standardizedQuery, String queryFromStandardizedTokens, String queryFromStemmedTokens,
            String[] standardizedTokens, String[] tokensAfterTokenization, String[] stemmedTokens) {
        this.userQuery = userQuery;
        this.standardizedQuery = standardizedQuery;
        this.queryFromStandardizedTokens = queryFromStandardizedTokens;
        this.queryFromStemmedTokens = queryFromStemmedTokens;
        this.standardizedTokens = standardizedTokens;
        this.tokensAfterTokenization = tokensAfterTokenization;
        this.stemmedTokens = stemmedTokens;
    }

    public String getUserQuery() {
        return userQuery;
    }

    public void setUserQuery(String userQuery) {
        this.userQuery = userQuery;
    }

    public String getStandardizedQuery() {
        return standardizedQuery;
    }

    public void setStandardizedQuery(String standardizedQuery) {
        this.standardizedQuery = standardizedQuery;
    }

    public String getQueryFromStandardizedTokens() {
        return queryFromStandardizedTokens;
    }

    public void setQueryFromStandardizedTokens(String queryFromStandardizedTokens) {
        this.queryFromStandardizedTokens = queryFromStandardizedTokens;
    }

    public String getQueryFromStemmedTokens() {
        return queryFromStemmedTokens;
    }

    public void setQueryFromStemmedTokens(String queryFromStemmedTokens) {
        this.queryFromStemmedTokens = queryFromStemmedTokens;
    }

    public String[] getStandardizedTokens() {
        return standardizedTokens;
    }

    public void setStandardizedTokens(String[] standardizedTokens) {
        this.standardizedTokens = standardizedTokens;
    }

    /**
     * The user's words in their original case, one per standardized token.
     */
    public String[] getTokensAfterTokenization() {
        return tokensAfterTokenization;
    }

    public void setTokensAfterTokenization(String[] tokensAfterTokenization) {
        this.tokensAfterTokenization = tokensAfterTokenization;
    }

    /**
     * The tokens as the user wrote them: the original-case tokens.
     */
    public String[] getUserTokens() {
        // Returns the same array object as getTokensAfterTokenization, not a copy.
        return tokensAfterTokenization;
    }

    public String[] getStemmedTokens() {
        return stemmedTokens;
    }

    public void setStemmedTokens(String[] stemmedTokens) {
        this.stemmedTokens = stemmedTokens;
    }

    public List<String> getUserEnteredQueries() {
        return userEnteredQueries;
    }

    /**
     * Stored without copying; QueryDetails.clone copies it into a new list.
     */
    public void setUserEnteredQueries(List<String> userEnteredQueries) {
        this.userEnteredQueries = userEnteredQueries;
    }
}
