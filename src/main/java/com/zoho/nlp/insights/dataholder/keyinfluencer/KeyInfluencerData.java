package com.zoho.nlp.insights.dataholder.keyinfluencer;

/**
 * The value of a key influencer column that drives the analysed measure, e.g. the region "East"
 * or, for a RANGE column, the bucket "100 - 200".
 */
public class KeyInfluencerData {

	private final String keyInfluencerDataString;

	public KeyInfluencerData(String keyInfluencerDataString) {
		this.keyInfluencerDataString = keyInfluencerDataString;
	}

	public String getKeyInfluencerDataString() {
		return keyInfluencerDataString;
	}

	@Override
	public String toString() {
		return keyInfluencerDataString;
	}
}
