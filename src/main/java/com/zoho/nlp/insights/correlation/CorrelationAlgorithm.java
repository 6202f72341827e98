package com.zoho.nlp.insights.correlation;

/**
 * Correlation coefficient used to relate two measures.
 */
public enum CorrelationAlgorithm {
	PEARSONS, SPEARMANS, KENDALLS
}
