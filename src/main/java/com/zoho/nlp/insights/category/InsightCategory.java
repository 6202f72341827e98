package com.zoho.nlp.insights.category;

/**
 * Kinds of insight a request may prefer, exclude or demand (DescriptivePreferredCategory), and
 * the kind a complex query or a diagnostic insight stands for.
 */
public enum InsightCategory {
	CORRELATION, CATEGORY_CORRELATION, FORECAST, CRITERIA_FORECAST, PARETO, OUTLIER, CRITERIA_OUTLIER,
	TREND, CRITERIA_TREND, SEASONALITY, CRITERIA_SEASONALITY, TIME_OVER_TIME, YEAR_OVER_YEAR,
	STANDARD_DEVIATION, SKEWNESS, MODE, RECENT_PERIOD_CHANGE, OVERALL_PERIOD_CHANGE,
	CATEGORY_OVERALL_PERIOD_CHANGE, CRITERIA_INCLINE_DECLINE
}
