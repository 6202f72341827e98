package com.zoho.nlp.trace.dataholder;

/**
 * One entry of a request's trace. toHTMLString gives the entry as a list item of the HTML trace,
 * toHTMLString(innerMethodNumber) as a row of the time log indented by its nesting level.
 */
public abstract class AbstractTraceNode {

    public abstract String[] toHTMLString();

    public abstract String[] toHTMLString(boolean forInsightsTracer);

    public abstract String[] toHTMLString(int innerMethodNumber);

    public abstract String toString(int indentValue);
}
