package com.zoho.nlp.translation.translator.date.types.relative;

/**
 * The direction of a relative date: before now ("last"), around now ("this") or after now
 * ("next").
 */
public enum RelativeType {
	LAST, THIS, NEXT;
}
