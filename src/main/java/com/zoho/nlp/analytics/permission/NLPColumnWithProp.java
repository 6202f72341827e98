package com.zoho.nlp.analytics.permission;

import com.zoho.nlp.function.Function;

/**
 * What the user may do with a column: either every function, or only the listed ones.
 */
public class NLPColumnWithProp {

	private final Boolean allFunctionsEligible;
	private final Function[] allowedFunctions;

	public NLPColumnWithProp(Boolean allFunctionsEligible, Function[] allowedFunctions) {
		this.allFunctionsEligible = allFunctionsEligible;
		this.allowedFunctions = allowedFunctions;
	}

	public Boolean areAllFunctionsEligible() {
		return allFunctionsEligible;
	}

	/**
	 * The functions allowed when not all are; may be null when all are.
	 */
	public Function[] getAllowedFunctions() {
		return allowedFunctions;
	}
}
