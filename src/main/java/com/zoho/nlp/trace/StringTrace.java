package com.zoho.nlp.trace;

/**
 * Plain text attached to a trace entry.
 */
public class StringTrace implements TraceDataInterface {

    private String trace;

    public StringTrace(String trace) {
        this.trace = trace;
    }

    @Override
    public String toHTMLString() {
        return toString();
    }

    /**
     * A null text prints as "null".
     */
    @Override
    public String toString() {
        return String.valueOf(trace);
    }
}
