package com.zoho.nlp.raz.insights;

/**
 * The value an insight shows for a column: an aggregate of its data, or the latest or previous
 * value and the percentage difference between them.
 */
public enum InsightFunction {
	SUM,
	AVERAGE,
	MINIMUM,
	MAXIMUM,
	COUNT,
	DISTINCT_COUNT,
	DIFFERENCE_PERCENTAGE,
	LATEST,
	PREVIOUS
}
