package com.zoho.nlp.insights.configuration;

import com.zoho.nlp.insights.InsightService;

import java.util.TimeZone;

/**
 * Common type of the per-request insight configurations (descriptive and diagnostic). The settings
 * themselves live in InsightsOverallConfiguration.
 */
public abstract class InsightsOverallConf extends InsightsOverallConfiguration {

	public InsightsOverallConf(InsightService insightService, String lang, String countryCode, TimeZone timeZone) {
		super(insightService, lang, countryCode, timeZone);
	}

}
