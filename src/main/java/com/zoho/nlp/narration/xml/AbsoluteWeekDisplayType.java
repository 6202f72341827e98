package com.zoho.nlp.narration.xml;

/**
 * How long a narrated absolute week is written; each form has its own template per language.
 */
public enum AbsoluteWeekDisplayType {
	SHORT, MEDIUM, LONG
}
