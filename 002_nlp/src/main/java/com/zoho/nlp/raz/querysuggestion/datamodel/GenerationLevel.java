package com.zoho.nlp.raz.querysuggestion.datamodel;

/**
 * Declaration order fixes ordinal() and compareTo(), so reordering changes any ordering
 * comparison.
 */
public enum GenerationLevel {
	EXACT, EXISTING, RELATED, ALL;
}
