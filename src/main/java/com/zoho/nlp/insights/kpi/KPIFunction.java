package com.zoho.nlp.insights.kpi;

/**
 * A function applied across the per-group values of a measure (see
 * InsightDBAPIInterface.getKPI).
 */
public enum KPIFunction {
	AVG
}
