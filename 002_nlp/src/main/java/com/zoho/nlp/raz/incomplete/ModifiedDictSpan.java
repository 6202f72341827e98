package com.zoho.nlp.raz.incomplete;

import opennlp.tools.util.Span;

/**
 * A dictionary span that also records the type of the span before it in the query: a criteria key
 * right after a measure is a numeric criteria key (TemplateGenerator).
 */
public class ModifiedDictSpan extends Span {

	private final String previousSpanType;

	public ModifiedDictSpan(Span dictSpan, String previousSpanType) {
		super(dictSpan.getStart(), dictSpan.getEnd(), dictSpan.getType(), dictSpan.getProb());
		this.previousSpanType = previousSpanType;
	}

	/**
	 * Null when the span is the first of the query.
	 */
	public String getPreviousSpanType() {
		return previousSpanType;
	}
}
