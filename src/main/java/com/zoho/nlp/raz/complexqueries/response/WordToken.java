package com.zoho.nlp.raz.complexqueries.response;

/**
 * One token of a response line, used as the key of the line's token map. Two tokens are equal only
 * when they are the same object, so a line can hold the same word more than once.
 */
public class WordToken {

	private final String word;

	public WordToken(String word) {
		this.word = word;
	}

	public String getWord() {
		return word;
	}

	@Override
	public String toString() {
		return word;
	}
}
