package com.zoho.nlp.analytics.narration.dataHolder;

import org.json.JSONArray;

/**
 * A narration of how a question was interpreted, as plain text, as html and as JSON tokens, with
 * the template it was filled from.
 */
public class InterpretedQuery {

	private final String narratedQueryString;
	private String narratedQueryHtmlInString;
	private final String narrationQueryTemplateString;
	private final JSONArray narrationQueryJSON;

	public InterpretedQuery(String narratedQueryString, String narratedQueryHtmlInString, String narrationQueryTemplateString,
			JSONArray narrationQueryJSON) {
		this.narratedQueryString = narratedQueryString;
		this.narratedQueryHtmlInString = narratedQueryHtmlInString;
		this.narrationQueryTemplateString = narrationQueryTemplateString;
		this.narrationQueryJSON = narrationQueryJSON;
	}

	public String getNarratedQueryString() {
		return narratedQueryString;
	}

	public String getNarratedQueryHtmlInString() {
		return narratedQueryHtmlInString;
	}

	public void setNarratedQueryHtmlInString(String narratedQueryHtmlInString) {
		this.narratedQueryHtmlInString = narratedQueryHtmlInString;
	}

	public String getNarrationQueryTemplateString() {
		return narrationQueryTemplateString;
	}

	public JSONArray getNarrationQueryJSON() {
		return narrationQueryJSON;
	}
}
