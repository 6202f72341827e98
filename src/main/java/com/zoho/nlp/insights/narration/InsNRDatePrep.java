package com.zoho.nlp.insights.narration;

import com.zoho.nlp.function.Function;

/**
 * The preposition put before a date of the given date function ($dateprepN$ placeholders), such as
 * "in" before a month.
 */
public class InsNRDatePrep {

	private final Function function;

	public InsNRDatePrep(Function function) {
		this.function = function;
	}

	public Function getFunction() {
		return function;
	}

}
