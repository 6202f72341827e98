package com.zoho.nlp.insights.diagnostic;

/**
 * How a numeric explain-by column is split into ranges: DEFAULT_RANGE uses the default buckets.
 */
public enum DiagnosticNumericdefaultRangeType {
	DEFAULT_RANGE
}
