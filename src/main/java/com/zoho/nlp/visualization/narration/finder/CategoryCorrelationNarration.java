package com.zoho.nlp.visualization.narration.finder;

/**
 * Narrates how a measure correlates between two values of a category, as a criteria correlation.
 */
public class CategoryCorrelationNarration extends CriteriaCorrelationNarration {

	@Override
	public String getTimeStatsKey() {
		return "CATEGORY_CORRELATION_INSIGHT_NR";
	}

}
