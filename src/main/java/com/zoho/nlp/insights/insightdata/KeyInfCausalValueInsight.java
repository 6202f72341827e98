/*
 * Holds a key influencer of a measure with its causal effect value and turns it into an
 * InsightGroup for narration. Unlike the descriptive insights in this package, it extends
 * DiagnosticID and takes a DiagnosticIOConf. The fields are final and set once. getInsightGroup
 * asks the engine for a key-influencer group keyed on the measure and on the influencer's data
 * string. It returns that group without setting a label or display name.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.keyinfluencer.KeyInfluencer;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

/**
 * A key influencer of the analysed measure with its causal effect value: positive when it pushes
 * the measure up, negative when it pulls it down.
 */
public class KeyInfCausalValueInsight extends DiagnosticID {

	private final InsightMeasure measure;
	/**
	 * Boxed Double, so it can be null. A positive value means the influencer raises the measure; a
	 * negative value means it lowers it.
	 */
	private final Double causalValue;
	private final KeyInfluencer keyInfluencer;

	public KeyInfCausalValueInsight(InsightMeasure measure, Double causalValue, KeyInfluencer keyInfluencer, DiagnosticIOConf insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
		this.measure = measure;
		this.causalValue = causalValue;
		this.keyInfluencer = keyInfluencer;
	}

	public Double getCausalValue() {
		return causalValue;
	}

	public KeyInfluencer getKeyInfluencer() {
		return keyInfluencer;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// The influencer's data string keys the group, so different influencers of the same
		// measure get different groups. A null keyInfluencer, or null key-influencer data, throws
		// NullPointerException here.
		return new InsightsNarrationEngine().getKeyInfGroup(measure, "KEY_INFLUENCER_INSIGHT_CATEGORY", "MEASURE_COMPARISION",
				keyInfluencer.getKeyInfluencerData().getKeyInfluencerDataString(), (DiagnosticIOConf) getInsightsOverallConfiguration());
	}

}
