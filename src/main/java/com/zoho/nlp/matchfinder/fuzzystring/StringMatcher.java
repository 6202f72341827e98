package com.zoho.nlp.matchfinder.fuzzystring;

/**
 * One aligned position of FuzzyStringMatcher: the index of a token of the new sequence and the
 * index of the reference token it matches, null when it matches none.
 */
public class StringMatcher {

	private final Integer orgIndex;
	private final Integer referenceIndex;

	public StringMatcher(Integer orgIndex, Integer referenceIndex) {
		this.orgIndex = orgIndex;
		this.referenceIndex = referenceIndex;
	}

	public Integer getOrgIndex() {
		return orgIndex;
	}

	public Integer getReferenceIndex() {
		return referenceIndex;
	}
}
