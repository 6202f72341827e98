/*
 * Carries precomputed values for a key-influencer comparison between a target date and a previous
 * date, and builds the narration group for it on request. Every field is final and set once in the
 * constructor, and the getters hand the values back unchanged. Most values arrive as ready-made
 * strings, so nothing here parses or recomputes them. getInsightGroup passes only the measure and
 * the key influencer value, with fixed category labels, to a fresh InsightsNarrationEngine. The
 * other values reach callers only through the getters.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

public class KeyIFChangeOverPreviousDateInsight extends DiagnosticID {
	private final InsightMeasure measure;
	private final InsightDimension targetDateDimension, keyInfDimension;
	private final InsightMeasure targetKeyInfMeasure;
	private final String contForTargetDate, contForPrevDate, pctChange, targetDate, prevDate, keyInfValue,
			impactPercentage, changeCategory;
	private final Double causalVal;
	private final String targetChange, overallChange;

	/**
	 * The parameter order differs from the field order, so positional callers must match it
	 * exactly. For example, targetChange and overallChange sit between contForPrevDate and
	 * pctChange, and the parameter influence is stored as impactPercentage.
	 */
	public KeyIFChangeOverPreviousDateInsight(Double causalVal, InsightMeasure measure,
			InsightMeasure targetKeyInfMeasure, InsightDimension targetDateDimension, InsightDimension keyInfDimension,
			String contForTargetDate, String contForPrevDate, String targetChange, String overallChange,
			String pctChange, String influence, String targetDate, String prevDate, String keyInfValue,
			String changeCategory, DiagnosticIOConf insightsOverallConfiguration) {
		// Keeps the configuration in the base class, where getInsightGroup later reads it back
		// through getInsightsOverallConfiguration.
		super(insightsOverallConfiguration);
		this.measure = measure;
		this.targetDateDimension = targetDateDimension;
		this.keyInfDimension = keyInfDimension;
		this.contForTargetDate = contForTargetDate;
		this.contForPrevDate = contForPrevDate;
		this.pctChange = pctChange;
		this.impactPercentage = influence;
		this.targetDate = targetDate;
		this.keyInfValue = keyInfValue;
		this.changeCategory = changeCategory;
		this.prevDate = prevDate;
		this.causalVal = causalVal;
		this.targetChange = targetChange;
		this.overallChange = overallChange;
		this.targetKeyInfMeasure = targetKeyInfMeasure;

	}

	public InsightMeasure getTargetKeyInfMeasure() {
		return targetKeyInfMeasure;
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

	public String getContForTargetDate() {
		return contForTargetDate;
	}

	public String getPrevDate() {
		return prevDate;
	}

	public Double getCausalVal() {
		return causalVal;
	}

	public String getContForPrevDate() {
		return contForPrevDate;
	}

	public String getTargetDate() {
		return targetDate;
	}

	public String getKeyInfValue() {
		return keyInfValue;
	}

	public String getImpactPercentage() {
		return impactPercentage;
	}

	public String getPctChange() {
		return pctChange;
	}

	public String getChangeCategory() {
		return changeCategory;
	}

	public String getTargetChange() {
		return targetChange;
	}

	public String getOverallChange() {
		return overallChange;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// The cast to DiagnosticIOConf relies on the base class returning the object given to the
		// constructor, which is declared as DiagnosticIOConf. A new engine is created on every
		// call, so nothing is cached between calls.
		InsightGroup insightGroup = new InsightsNarrationEngine().getKeyInfGroup(measure,
				"KEY_INFLUENCER_INSIGHT_CATEGORY", "MEASURE_COMPARISION",
				keyInfValue, (DiagnosticIOConf) getInsightsOverallConfiguration());
		return insightGroup;

	}

}
