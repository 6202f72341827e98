package com.zoho.nlp.insights.group;

/**
 * Verbosity of an insights request: how many insights are kept (HIGH keeps the most, LOW the
 * fewest). Read from configuration text with valueOf.
 */
public enum InsightPriority {
	HIGH, MEDIUM, LOW, DEFAULT
}
