/*
 * Declares five next-template kinds, whose ordinals follow declaration order from EXACT to
 * CONVERT.
 */
package com.zoho.nlp.raz.querysuggestion.suggestioncategorygenerator;

public enum NextTemplateType {
	EXACT, ADD, REMOVE, REPLACE, CONVERT
}
