/*
 * Stores the figures of one key influencer comparison in final fields that only the constructor
 * sets. The one method with logic, getInsightGroup, files the insight under the analysed measure
 * and the key influencer value.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

/**
 * How much the analysed measure moves when a key influencer measure moves by one standard
 * deviation: the unit change (the best-fit coefficient) times the key influencer's standard
 * deviation.
 */
public class AvgChangeOverStdDevInsight extends DiagnosticID {

	/**
	 * Boxed, unlike the other figures, so a null standard deviation can be stored.
	 */
	private final Double standardDeviation;
	private final double causalEffectValue;
	private final double unitChange;
	private final double avgChange;
	private final InsightMeasure measure;
	private final InsightMeasure keyInfMeasure;
	private final String keyInfValue;

	public AvgChangeOverStdDevInsight(Double standardDeviation, double causalEffectValue, double unitChange, double avgChange,
			InsightMeasure measure, InsightMeasure keyInfMeasure, String keyInfValue, DiagnosticIOConf insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
		this.standardDeviation = standardDeviation;
		this.causalEffectValue = causalEffectValue;
		this.unitChange = unitChange;
		this.avgChange = avgChange;
		this.measure = measure;
		this.keyInfMeasure = keyInfMeasure;
		this.keyInfValue = keyInfValue;
	}

	public String getKeyInfValue() {
		return keyInfValue;
	}

	/**
	 * Each call creates a new narration engine and group. The group is keyed by measure, not
	 * keyInfMeasure, and the stored configuration is cast back to DiagnosticIOConf, the type the
	 * constructor takes.
	 */
	@Override
	public InsightGroup getInsightGroup() {
		return new InsightsNarrationEngine().getKeyInfGroup(measure, "KEY_INFLUENCER_INSIGHT_CATEGORY", "MEASURE_COMPARISION", keyInfValue,
				(DiagnosticIOConf) getInsightsOverallConfiguration());
	}

}
