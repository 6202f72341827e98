/*
 * Reduces possibly overlapping spans, given as an array or a set, to a merged array.
 */
package com.zoho.nlp.engine;

import java.util.Set;

import opennlp.tools.util.Span;

public interface MergeSpansInterface {
	public Span[] mergeSpans(Span[] rawSpanSet);
	public Span[] mergeSpans(Set<Span> rawSpanSet);
}
