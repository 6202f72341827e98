package com.zoho.nlp.querysuggestion;

import java.io.Serializable;

/**
 * One suggested question: its text and the query JSON the auto-suggest client reads for it.
 */
public class GeneratedQuery implements Serializable {

	private final String query;
	private final String queryJSON;

	public GeneratedQuery(String query, String queryJSON) {
		this.query = query;
		this.queryJSON = queryJSON;
	}

	public String getQuery() {
		return query;
	}

	public String getQueryJSON() {
		return queryJSON;
	}
}
