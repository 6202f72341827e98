package com.zoho.nlp.narration.xml;

/**
 * Separators of a narrated list: LAST_BEFORE_ELEMENT goes before every element but the first and
 * the last (", "), LAST_ELEMENT before the last element (" and ").
 */
public enum SeparatorType {
	LAST_BEFORE_ELEMENT, LAST_ELEMENT
}
