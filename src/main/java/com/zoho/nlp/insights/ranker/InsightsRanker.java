/*
 * Returns the insights it receives as they are, with no reordering.
 */
package com.zoho.nlp.insights.ranker;

import com.zoho.nlp.insights.QueryInsights;

public class InsightsRanker {
	public static QueryInsights getRankedInsights(QueryInsights insights) {
		return insights;
	}
}
