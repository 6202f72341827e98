package com.zoho.nlp.insights.group;

/**
 * What an insight group is about: a measure, a criteria value, or the report as a whole.
 */
public enum InsightRootType {
	MEASURE, CRITERIA, INSIGHT_COMMON_GROUP;

	/**
	 * The order rank of the root: roots listed first rank higher (MEASURE 3, CRITERIA 2,
	 * INSIGHT_COMMON_GROUP 1), so a descending sort lists measure groups first.
	 */
	public int rootNum() {
		return values().length - ordinal();
	}
}
