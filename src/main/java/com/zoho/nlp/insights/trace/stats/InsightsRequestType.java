package com.zoho.nlp.insights.trace.stats;

/**
 * Kind of a descriptive insights request, recorded in the stats: the insights of a report
 * (ZIA_INSIGHTS) or the explanation of its data (EXPLAIN_DATA).
 */
public enum InsightsRequestType {
	ZIA_INSIGHTS, EXPLAIN_DATA
}
