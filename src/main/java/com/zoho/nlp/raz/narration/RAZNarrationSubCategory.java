package com.zoho.nlp.raz.narration;

/**
 * The narration subcategories of the RAZ templates: the form a category's narration takes. A
 * template is looked up by category and subcategory name, and the text before the first
 * underscore of a "..._WITH_..." name, lower-cased, is the placeholder the narration fills
 * ("dimension_with_datefunction" fills "dimension").
 */
public enum RAZNarrationSubCategory {
	DIMENSION_WITH_DATEFUNCTION, MEASURE_WITH_DATEFUNCTION, FORECAST_SIMPLE, TRENDLINE, MEASURE_WITH_UPTREND,
	MEASURE_WITH_DOWNTREND, MEASURE_WITH_CORRELATION, MEASURE_WITH_POSITIVE_CORRELATION, MEASURE_WITH_NEAGATIVE_CORRELATION,
	NEGATION_NOT, NEGATION_EXCLUDING, TOPBOTTOM_CRITERIA_RANKING;
}
