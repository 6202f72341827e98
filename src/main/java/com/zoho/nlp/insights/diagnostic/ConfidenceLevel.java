package com.zoho.nlp.insights.diagnostic;

/**
 * How far the diagnostic insights can be trusted.
 */
public enum ConfidenceLevel {
	LOW, MEDIUM, HIGH
}
