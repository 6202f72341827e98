package com.zoho.nlp.engine;

import opennlp.tools.util.Span;

/**
 * A span with its probability and its source.
 */
public class Annotation implements Comparable<Annotation> {

    private final Span span;
    private final double prob;
    private final AnnotationType type;

    public Annotation(Span span, double prob, AnnotationType type) {
        this.span = span;
        this.prob = prob;
        this.type = type;
    }

    public Span getSpan() {
        return span;
    }

    public double getProb() {
        return prob;
    }

    public AnnotationType getType() {
        return type;
    }

    /**
     * Orders by span: start first, then end (as Span orders them).
     */
    @Override
    public int compareTo(Annotation other) {
        return span.compareTo(other.span);
    }

    @Override
    public String toString() {
        return type + ":" + span;
    }
}
