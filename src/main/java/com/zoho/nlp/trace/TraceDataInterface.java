package com.zoho.nlp.trace;

/**
 * Data that can be attached to a trace entry. The tracer encodes the returned text before it
 * goes into the HTML trace.
 */
public interface TraceDataInterface {

    public String toHTMLString();
}
