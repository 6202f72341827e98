package com.zoho.nlp.insights.diagnostic;

/**
 * A diagnostic factor over the values of a numeric column, grouped into ranges.
 */
public abstract class DiagnosticNumericalFactor extends DiagnosticFactor {

}
