package com.zoho.nlp.narration.xml;

/**
 * Days of the week, each with its narration template per language.
 */
public enum WeekDays {
	MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY
}
