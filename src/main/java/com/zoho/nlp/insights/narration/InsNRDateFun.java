package com.zoho.nlp.insights.narration;

import com.zoho.nlp.function.Function;

/**
 * A date period of a narration ($datefunN$ placeholders), such as "month"; plural when the
 * narration speaks of several periods.
 */
public class InsNRDateFun {

	private final Function function;
	private final boolean pluralize;
	private final boolean displayDateAsDay = false;

	public InsNRDateFun(Function function) {
		this(function, false);
	}

	public InsNRDateFun(Function function, boolean pluralize) {
		this.function = function;
		this.pluralize = pluralize;
	}

	public Function getFunction() {
		return function;
	}

	public boolean doPluralize() {
		return pluralize;
	}

	/**
	 * Whether a full date is named as a day; full dates keep their own name here.
	 */
	public boolean doDisplayDateAsDay() {
		return displayDateAsDay;
	}

}
