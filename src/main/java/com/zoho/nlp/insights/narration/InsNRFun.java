package com.zoho.nlp.insights.narration;

import com.zoho.nlp.function.Function;

/**
 * A column function of a narration ($funN$ placeholders), such as "total" for SUM. Its first
 * letter is capitalized unless the caller asks otherwise.
 */
public class InsNRFun {

	private final Function function;
	private final Boolean capitalizeFirstLetter;

	public InsNRFun(Function function) {
		this(function, Boolean.TRUE);
	}

	public InsNRFun(Function function, Boolean capitalizeFirstLetter) {
		this.function = function;
		this.capitalizeFirstLetter = capitalizeFirstLetter;
	}

	public Function getFunction() {
		return function;
	}

	public Boolean doCaptializeFirstLetter() {
		return capitalizeFirstLetter;
	}

}
