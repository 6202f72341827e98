package com.zoho.nlp.narration.xml;

/**
 * Kinds of relative date narration, each with its own template per language: one period back or
 * ahead (PREVIOUS, NEXT), several periods back or ahead (PAST, FUTURE), the current period
 * (PRESENT) and the named days.
 */
public enum NumericType {
	RELATIVE_PREVIOUS, RELATIVE_PAST, RELATIVE_NEXT, RELATIVE_FUTURE, RELATIVE_PRESENT,
	RELATIVE_TODAY, RELATIVE_TOMORROW, RELATIVE_YESTERDAY, RELATIVE_DAY_AFTER_TOMORROW
}
