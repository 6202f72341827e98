package com.zoho.nlp.narration.xml;

/**
 * Whether a narrated ranking takes the top or the bottom values.
 */
public enum TopBottomType {
	TOP, BOTTOM
}
