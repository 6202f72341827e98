package com.zoho.nlp.insights.narration;

/**
 * How a narration fragment is shown: a plain or signed number, a key value from the data, a
 * highlighted label or date, or a column name.
 */
public enum InsightNarrationType {
	NUMBER, POSITIVE_NUMBER, NEGATIVE_NUMBER, KEY_TEXT_VALUE, LABEL_HIGHLIGHT, DATE_HIGHLIGHT, COLUMN_NAME
}
