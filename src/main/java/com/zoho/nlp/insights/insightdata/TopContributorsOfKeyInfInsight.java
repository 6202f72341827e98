/*
 * Records, for one value of a key influencer, which values of a contributor column moved the
 * measure most between a target date and the date before it. All fields are final and set once in
 * the constructor. getInsightGroup delegates to the narration engine's key-influencer group with
 * the MEASURE_COMPARISION subtype and the key-influencer value. It extends DiagnosticID and takes
 * a DiagnosticIOConf, unlike the descriptive insights beside it.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.Map;

/**
 * The values of another column that contributed most to a key influencer's change between the
 * target date and the date before it: each contributor with its change, largest first.
 */
public class TopContributorsOfKeyInfInsight extends DiagnosticID {

	private final InsightMeasure measure;
	private final InsightDimension targetDateDimension;
	private final InsightDimension keyInfDimension;
	private final String keyInfValue;
	private final InsightDimension contributorDimension;
	/**
	 * The map is kept as given, and nothing here sorts it. The largest-first order holds only if
	 * the caller passes a map that keeps insertion order, such as a LinkedHashMap, already filled
	 * in that order.
	 */
	private final Map<String, Double> contributorChanges;
	/**
	 * Both dates are plain strings, stored without parsing, so their format is whatever the caller
	 * produced.
	 */
	private final String targetDate;
	private final String prevDate;

	public TopContributorsOfKeyInfInsight(InsightMeasure measure, InsightDimension targetDateDimension, InsightDimension keyInfDimension, String keyInfValue,
			InsightDimension contributorDimension, Map<String, Double> contributorChanges, String targetDate, String prevDate,
			DiagnosticIOConf insightsOverallConfiguration) {
		// The configuration is stored by the superclass and read back in getInsightGroup, where it
		// is cast to DiagnosticIOConf.
		super(insightsOverallConfiguration);
		this.measure = measure;
		this.targetDateDimension = targetDateDimension;
		this.keyInfDimension = keyInfDimension;
		this.keyInfValue = keyInfValue;
		this.contributorDimension = contributorDimension;
		this.contributorChanges = contributorChanges;
		this.targetDate = targetDate;
		this.prevDate = prevDate;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public InsightDimension getTargetDateDimension() {
		return targetDateDimension;
	}

	public InsightDimension getKeyInfDimension() {
		return keyInfDimension;
	}

	public String getKeyInfValue() {
		return keyInfValue;
	}

	public InsightDimension getContributorDimension() {
		return contributorDimension;
	}

	/**
	 * Each contributor with its change, largest first.
	 */
	public Map<String, Double> getContributorChanges() {
		return contributorChanges;
	}

	public String getTargetDate() {
		return targetDate;
	}

	public String getPrevDate() {
		return prevDate;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// Only the measure, the key-influencer value and the configuration reach the engine, so
		// the dates, dimensions and contributor changes play no part in grouping. Unlike the other
		// insights here, the returned group is not relabelled, so its label and display name are
		// the engine's.
		return new InsightsNarrationEngine().getKeyInfGroup(measure, "KEY_INFLUENCER_INSIGHT_CATEGORY", "MEASURE_COMPARISION", keyInfValue,
				(DiagnosticIOConf) getInsightsOverallConfiguration());
	}

}
