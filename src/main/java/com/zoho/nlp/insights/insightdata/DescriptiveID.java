/*
 * Abstract base for descriptive insight data. It adds no state of its own to InsightData and
 * offers two pass-through constructors: one without InsightMeta and one with meta and a
 * diagnosable flag.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.visualization.narration.InsightData;

/**
 * What a descriptive insight finder found, before it is narrated.
 */
public abstract class DescriptiveID extends InsightData {

	/**
	 * Used by insights built with no InsightMeta, such as the count and min-max insights; no
	 * diagnosable flag is passed.
	 */
	public DescriptiveID(InsightsOverallConfiguration insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
	}

	/**
	 * The flag is a boxed Boolean and is handed to InsightData as given.
	 */
	public DescriptiveID(InsightMeta insightMeta, InsightsOverallConfiguration insightsOverallConfiguration, Boolean diagnosable) {
		super(insightMeta, insightsOverallConfiguration, diagnosable);
	}

}
