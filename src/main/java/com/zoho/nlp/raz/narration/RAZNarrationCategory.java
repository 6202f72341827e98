package com.zoho.nlp.raz.narration;

/**
 * The narration categories of the RAZ templates: one per kind of entity of a query. A template is
 * looked up by category name, and the lower-cased name is the placeholder of the category's
 * narration in the top-level template. QUERY holds the top-level templates themselves.
 */
public enum RAZNarrationCategory {
	QUERY, MEASURE, DIMENSION, DATEFUNCTION, CRITERIA, STRING_CRITERIA, DATE_CRITERIA, NUMERIC_CRITERIA, TOPBOTTOM_CRITERIA,
	NEGATION, FORECAST, TREND, CORRELATION;
}
