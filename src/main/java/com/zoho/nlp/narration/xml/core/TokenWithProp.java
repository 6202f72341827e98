package com.zoho.nlp.narration.xml.core;

import org.json.JSONArray;

/**
 * The value a placeholder of a template is filled with: its text and how it is shown. A token
 * that is itself a filled narration carries its ready html and JSON forms.
 */
public class TokenWithProp {

	private final String token;
	private final NarratorTokenProperty tokenProp;
	private String tokenInHTML;
	private JSONArray tokenJsonProp;

	public TokenWithProp(String token, NarratorTokenProperty tokenProp) {
		this.token = token;
		this.tokenProp = tokenProp;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Null for a token shown as plain text.
	 */
	public NarratorTokenProperty getTokenProp() {
		return tokenProp;
	}

	/**
	 * Null unless the html form was given.
	 */
	public String getTokenInHTML() {
		return tokenInHTML;
	}

	public void setTokenInHTML(String tokenInHTML) {
		this.tokenInHTML = tokenInHTML;
	}

	/**
	 * Null unless the JSON form was given.
	 */
	public JSONArray getTokenJsonProp() {
		return tokenJsonProp;
	}

	public void setTokenJsonProp(JSONArray tokenJsonProp) {
		this.tokenJsonProp = tokenJsonProp;
	}
}
