package com.zoho.nlp.datamodel.meta;

import java.io.Serializable;

/**
 * The stem of one token of a data model name, with the token's position in the name.
 */
public class StemmedToken implements Serializable {

	private final String stemmedToken;
	private final int position;

	public StemmedToken(String stemmedToken, int position) {
		this.stemmedToken = stemmedToken;
		this.position = position;
	}
}
