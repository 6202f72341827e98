/*
 * Holds one request's query state as plain fields behind getters and setters, and only the
 * historical-spans setter changes its input, turning a list into an array. Setters store the given
 * arrays and JSON array themselves, so a change made through any reference shows in every reader.
 */
package com.zoho.nlp.autosuggestion.datastructure;

import java.util.List;

import opennlp.tools.util.Span;

import org.json.JSONArray;

/**
 * The query of one auto-suggest request as read from the client's JSON: the entered text, its
 * tokens (original, standardized, stemmed, and the pre-processed ones), the spans of the current
 * and the previous query, and where the client wants suggestions.
 */
public class ASQueryDetails {

	/**
	 * Compared, lowercased, with the joined values of currentASSpans; on a mismatch, or when those
	 * spans are null, the interpreter rebuilds the request from this text alone.
	 */
	private String currentQuery;
	private String stdQuery;
	private String partialEnteredQuery;
	/**
	 * Its length is the suggestion start index, and it must equal the trimmed query, ignoring
	 * case, for suggestions to be made; getSuggestions calls length() on it, so it must not be
	 * null there.
	 */
	private String suggestionsAfter;
	/**
	 * When non-null it is the only next template, and no prediction is made.
	 */
	private String nextTemplate;
	private String requestID;
	private String preProcessKey;
	/**
	 * Echoed back in the response's request JSON, where null is sent as an empty array.
	 */
	private JSONArray tokensJSONArray;
	private ASSpan[] currentASSpans;
	private ASSpan[] prevASSpans;
	/**
	 * Span values are joined from these tokens, with span ends clamped to their count.
	 */
	private String[] orgQueryTokens;
	/**
	 * Its length fixes the token count, so client spans ending past it are ignored when spans are
	 * merged.
	 */
	private String[] stdQueryTokens;
	private String[] stemmedQueryTokens;
	private String[] preProcessedStdQueryTokens;
	private String[] preProcessedStemmedQueryTokens;
	private Span[] preProcessedHistoricalSpans;

	public String getCurrentQuery() {
		return currentQuery;
	}

	public void setCurrentQuery(String currentQuery) {
		this.currentQuery = currentQuery;
	}

	public String getStdQuery() {
		return stdQuery;
	}

	public void setStdQuery(String stdQuery) {
		this.stdQuery = stdQuery;
	}

	/**
	 * The word the user is typing, when it is not part of the tokens yet; null otherwise.
	 */
	public String getPartialEnteredQuery() {
		return partialEnteredQuery;
	}

	public void setPartialEnteredQuery(String partialEnteredQuery) {
		this.partialEnteredQuery = partialEnteredQuery;
	}

	public String getSuggestionsAfter() {
		return suggestionsAfter;
	}

	/**
	 * Named differently from its field; it is the only way to set suggestionsAfter.
	 */
	public void setSetSuggestionsAfter(String suggestionsAfter) {
		this.suggestionsAfter = suggestionsAfter;
	}

	public String getNextTemplate() {
		return nextTemplate;
	}

	public void setNextTemplate(String nextTemplate) {
		this.nextTemplate = nextTemplate;
	}

	public String getRequestID() {
		return requestID;
	}

	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}

	public String getPreProcessKey() {
		return preProcessKey;
	}

	public void setPreProcessKey(String preProcessKey) {
		this.preProcessKey = preProcessKey;
	}

	public JSONArray getTokensJSONArray() {
		return tokensJSONArray;
	}

	public void setTokensJSONArray(JSONArray tokensJSONArray) {
		this.tokensJSONArray = tokensJSONArray;
	}

	public ASSpan[] getCurrentASSpans() {
		return currentASSpans;
	}

	public void setCurrentASSpans(ASSpan[] currentASSpans) {
		this.currentASSpans = currentASSpans;
	}

	public ASSpan[] getPrevASSpans() {
		return prevASSpans;
	}

	public void setPrevASSpans(ASSpan[] prevASSpans) {
		this.prevASSpans = prevASSpans;
	}

	public String[] getOrgQueryTokens() {
		return orgQueryTokens;
	}

	public void setOrgQueryTokens(String[] orgQueryTokens) {
		this.orgQueryTokens = orgQueryTokens;
	}

	public String[] getStdQueryTokens() {
		return stdQueryTokens;
	}

	public void setStdQueryTokens(String[] stdQueryTokens) {
		this.stdQueryTokens = stdQueryTokens;
	}

	public String[] getStemmedQueryTokens() {
		return stemmedQueryTokens;
	}

	public void setStemmedTokens(String[] stemmedQueryTokens) {
		this.stemmedQueryTokens = stemmedQueryTokens;
	}

	public String[] getPreProcessedStdQueryTokens() {
		return preProcessedStdQueryTokens;
	}

	public void setPreProcessedStdQueryTokens(String[] preProcessedStdQueryTokens) {
		this.preProcessedStdQueryTokens = preProcessedStdQueryTokens;
	}

	public String[] getPreProcessedStemmedQueryTokens() {
		return preProcessedStemmedQueryTokens;
	}

	public void setPreProcessedStemmedTokens(String[] preProcessedStemmedQueryTokens) {
		this.preProcessedStemmedQueryTokens = preProcessedStemmedQueryTokens;
	}

	public Span[] getPreProcessedHistoricalSpans() {
		return preProcessedHistoricalSpans;
	}

	/**
	 * A null list gives null spans.
	 */
	public void setPreProcessedHistoricalSpans(List<Span> preProcessedHistoricalSpans) {
		// toArray gives a new array in list order, so later list changes are not seen; an empty
		// list gives an empty array, not null.
		this.preProcessedHistoricalSpans = preProcessedHistoricalSpans == null ? null
				: preProcessedHistoricalSpans.toArray(new Span[preProcessedHistoricalSpans.size()]);
	}
}
