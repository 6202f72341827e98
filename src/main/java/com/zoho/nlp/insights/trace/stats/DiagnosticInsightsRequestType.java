package com.zoho.nlp.insights.trace.stats;

/**
 * Kind of a diagnostic insights request, recorded in the stats: WHAT explains a value, WHY
 * explains a change between a target and a comparator.
 */
public enum DiagnosticInsightsRequestType {
	WHAT, WHY
}
