package com.zoho.nlp.matchfinder;

import opennlp.tools.util.Span;

/**
 * DictSpan Category informations... 
 * 
 */
public abstract class DictSpanCategory {
    
    protected Span span;
    
    /**
     * initialize function for DictSpanCategory
     * @param span 
     */
    public DictSpanCategory(Span span)
    {
        this.span = span;
    }
    
    /**
     * To set probability of this span information ...
     * @param prob 
     */
    public void setProbability(Double prob) {
        // Span is immutable, so the probability is set by replacing the span with a new one of the
        // same start, end and type.
        this.span = new Span(span.getStart(),span.getEnd(),span.getType(),prob);
    }
    
    /**
     * To get current span ...
     * @return 
     */
    public Span getSpan() {
        return this.span;
    }
    
    /**
     * To get probability
     * @return 
     */
    public Double getProbability() {
        return this.span.getProb();
    }
}
