package com.zoho.nlp.insights.diagnostic;

/**
 * A diagnostic factor over the categories of a column (all of them, or the top or bottom ones).
 */
public abstract class DiagnosticCategorialFactor extends DiagnosticFactor {

}
