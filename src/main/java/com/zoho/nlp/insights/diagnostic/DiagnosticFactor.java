/*
 * Abstract base whose subclasses expose their factor values as a string array.
 */
package com.zoho.nlp.insights.diagnostic;

public abstract class DiagnosticFactor {
	
	public abstract String[] getData();
	
}
