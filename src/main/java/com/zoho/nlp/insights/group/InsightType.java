package com.zoho.nlp.insights.group;

/**
 * Which table of a request an insight comes from: the parent (report) table, a child table or a
 * formula table.
 */
public enum InsightType {
	Parent, Child, Formula;

	/**
	 * The order rank of the type: types listed first rank higher (Parent 3, Child 2, Formula 1),
	 * so a descending sort lists the report's own insights first.
	 */
	public int getInsightType() {
		return values().length - ordinal();
	}
}
