package com.zoho.nlp.raz.complexqueries.response;

/**
 * How one token of a response line is shown: bold or not, and its colour name (such as "black").
 */
public class TokenProperty {

	private final Boolean isBold;
	private final String color;

	public TokenProperty(Boolean isBold, String color) {
		this.isBold = isBold;
		this.color = color;
	}

	public Boolean isBold() {
		return isBold;
	}

	public String getColor() {
		return color;
	}
}
