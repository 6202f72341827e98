package com.zoho.nlp.insights.group;

/**
 * What an insight group is about: a measure, a criteria value, or the report as a whole.
 */
public enum InsightRootType {
	MEASURE, CRITERIA, INSIGHT_COMMON_GROUP
}
