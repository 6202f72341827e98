package com.zoho.nlp.insights.configuration;

/**
 * Common type of the insight categories a report prefers (allowed, excluded, required); the
 * descriptive kind holds them.
 */
public abstract class InsightsPreferredCategory {
}
