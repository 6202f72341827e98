package com.zoho.nlp.insights.dataholder;

/**
 * Priority of a column for the insights analysis (diagnostic columns are always HIGH); DEFAULT
 * when none is given.
 */
public enum InsightColumnPriority {
	HIGH, MEDIUM, LOW, DEFAULT
}
