package com.zoho.nlp.narration.xml;

/**
 * The written forms of a month name in the month mapping of the narration templates: the full
 * name and its short hand (e.g. "January" and "Jan").
 */
public class Representation {

	private final String fullForm;
	private final String shortHand;

	public Representation(String fullForm, String shortHand) {
		this.fullForm = fullForm;
		this.shortHand = shortHand;
	}

	public String getShortHand() {
		return shortHand;
	}
}
