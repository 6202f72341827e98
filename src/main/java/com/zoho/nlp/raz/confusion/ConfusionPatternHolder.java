/*
 * One slot of the pattern: either a span whose type is copied into entity, or a bare token whose
 * text is entity and whose two spans are null; the resolver overwrites entity in place.
 */
package com.zoho.nlp.raz.confusion;

import opennlp.tools.util.Span;

public class ConfusionPatternHolder
{

	String entity;
	private Span confusionSpan;
	private Span nerSpan;
	
	
	
	public ConfusionPatternHolder(Span confusionSpan,Span nerSpan) {
		this.confusionSpan = confusionSpan;
		this.nerSpan = nerSpan;
		this.entity = confusionSpan.getType();
	}
	
	public ConfusionPatternHolder(String pattern) {
		this.entity = pattern;
		this.confusionSpan = null;
		this.nerSpan = null;
	}
	
	public Span getConfusionSpan() {
		return confusionSpan;
	}
	
	public Span getNerSpan() {
		return nerSpan;
	}
	
	
}
