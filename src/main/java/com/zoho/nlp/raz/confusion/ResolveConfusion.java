package com.zoho.nlp.raz.confusion;

import opennlp.tools.util.Span;

/**
 * Interface to resolve confusions in NER types
 */

public interface ResolveConfusion 
{
	/**
	 * a helper function which resolves confusion by determining the exact returnType among the confusingTypes.
	 * @param tokens tokens of the plain text.
	 * @param conflictRemovedSpanArr array of spans ({@link Span}) which are already resolved for overlapping spans.
	 * @param nerSpanArr array of spans ({@link Span}) for the raw text.
	 * @return the corrected array of spans ({@link Span}) after the confusion is resolved.
	 */
	public Span[] resolveNERConfusions(String[] tokens,Span[] conflictRemovedSpanArr,Span[] nerSpanArr);
	
	public void resetVariables();
	
	/**
	 * In RAZResolveConfusionsImpl the flag behind this is set once any token starts two or more
	 * spans, even when that group is not resolved.
	 */
	public Boolean hasConfusingColumns();
}
