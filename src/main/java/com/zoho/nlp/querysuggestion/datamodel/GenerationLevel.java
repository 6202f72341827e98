/*
 * Declares four generation levels, whose ordinals follow declaration order from EXACT to ALL.
 */
package com.zoho.nlp.querysuggestion.datamodel;

public enum GenerationLevel {
	EXACT, EXISTING, RELATED, ALL;
}
