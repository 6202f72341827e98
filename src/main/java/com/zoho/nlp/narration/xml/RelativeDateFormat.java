package com.zoho.nlp.narration.xml;

import com.zoho.nlp.function.Function;

/**
 * A relative date to narrate, e.g. "next 3 months": its kind, the count as written and the date
 * unit (a date function such as MONTH). An implicit relative date ("today") is narrated by its
 * template alone.
 */
public class RelativeDateFormat {

	public enum Type {
		LAST, PREVIOUS, NEXT, THIS, TODAY, TOMORROW, YESTERDAY, DAY_AFTER_TOMORROW
	}

	private Type type;
	private String numericValue;
	private Function format;
	private boolean implicitRelative;

	public RelativeDateFormat() {
	}

	/**
	 * An explicit relative date, e.g. ("5", YEAR, LAST) for "last 5 years".
	 */
	public RelativeDateFormat(String numericValue, Function format, Type type) {
		this.numericValue = numericValue;
		this.format = format;
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * The count as text; null when the date has none.
	 */
	public String getNumericValue() {
		return numericValue;
	}

	public void setNumericValue(String numericValue) {
		this.numericValue = numericValue;
	}

	public Function getFormat() {
		return format;
	}

	public void setFormat(Function format) {
		this.format = format;
	}

	public boolean isImplicitRelative() {
		return implicitRelative;
	}

	public void setImplicitRelative(boolean implicitRelative) {
		this.implicitRelative = implicitRelative;
	}
}
