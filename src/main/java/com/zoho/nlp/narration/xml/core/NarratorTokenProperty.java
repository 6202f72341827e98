package com.zoho.nlp.narration.xml.core;

import com.zoho.nlp.insights.narration.AltToken;

/**
 * How a token of a narration is shown in html: its color and the alternative text given as the
 * span's title (e.g. the table and column a name stands for). Both are null until set.
 */
public class NarratorTokenProperty {

	private String color;
	private AltToken altToken;

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public AltToken getAltToken() {
		return altToken;
	}

	public void setAltToken(AltToken altToken) {
		this.altToken = altToken;
	}
}
