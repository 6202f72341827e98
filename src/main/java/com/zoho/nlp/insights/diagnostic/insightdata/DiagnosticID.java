package com.zoho.nlp.insights.diagnostic.insightdata;

import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.visualization.narration.InsightData;

/**
 * What a diagnostic insight finder found, before it is narrated. The configuration passed in is
 * the request's DiagnosticIOConf, which the subclasses cast back when they narrate.
 */
public abstract class DiagnosticID extends InsightData {

	public DiagnosticID(InsightsOverallConfiguration insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
	}

}
