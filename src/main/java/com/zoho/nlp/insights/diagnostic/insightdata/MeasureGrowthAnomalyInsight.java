/*
 * Holds the figures of one growth-anomaly finding for a key influencer value and narrates it
 * through the narration engine's key influencer group. The constructor stores every value, and the
 * getters hand them back unchanged, so an instance never changes once built. getInsightGroup reads
 * only the measure, the key influencer value and the configuration. The date, growth and
 * measure-value figures are exposed only through the getters.
 */
package com.zoho.nlp.insights.diagnostic.insightdata;

import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

/**
 * Diagnostic insight on a period whose growth for one key influencer value lies outside the usual
 * range of that value's growth. The figures arrive as preformatted strings.
 */
public class MeasureGrowthAnomalyInsight extends DiagnosticID {

	private final InsightMeasure measure;
	private final InsightDimension dateCol;
	private final InsightDimension keyInfDimension;
	/**
	 * Like the other figures these are kept as the strings the caller formatted, and nothing here
	 * parses them, so any number format or rounding is settled before construction.
	 */
	private final String growthForTargetDate;
	private final String measValForTargetDate;
	private final String measValForPrevDate;
	private final String otherAverageGrowth;
	private final String impactPercentage;
	private final String targetDate;
	private final String keyInfValue;

	/**
	 * The configuration is typed as DiagnosticIOConf here because getInsightGroup casts the stored
	 * configuration back to that type.
	 */
	public MeasureGrowthAnomalyInsight(InsightMeasure measure, InsightDimension dateCol, InsightDimension keyInfDimension, String growthForTargetDate,
			String measValForTargetDate, String measValForPrevDate, String otherAverageGrowth, String impactPercentage, String targetDate,
			String keyInfValue, DiagnosticIOConf insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
		this.measure = measure;
		this.dateCol = dateCol;
		this.keyInfDimension = keyInfDimension;
		this.growthForTargetDate = growthForTargetDate;
		this.measValForTargetDate = measValForTargetDate;
		this.measValForPrevDate = measValForPrevDate;
		this.otherAverageGrowth = otherAverageGrowth;
		this.impactPercentage = impactPercentage;
		this.targetDate = targetDate;
		this.keyInfValue = keyInfValue;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public InsightDimension getKeyInfDimension() {
		return keyInfDimension;
	}

	public String getKeyInfValue() {
		return keyInfValue;
	}

	public InsightDimension getDateCol() {
		return dateCol;
	}

	public String getGrowthForTargetDate() {
		return growthForTargetDate;
	}

	public String getMeasValForTargetDate() {
		return measValForTargetDate;
	}

	public String getMeasValForPrevDate() {
		return measValForPrevDate;
	}

	public String getOtherAverageGrowth() {
		return otherAverageGrowth;
	}

	public String getImpactPercentage() {
		return impactPercentage;
	}

	/**
	 * The target period, epoch milliseconds of its start.
	 */
	public String getTargetDate() {
		return targetDate;
	}

	/**
	 * A new narration engine is built on each call. The key influencer value goes where
	 * DiagnosticAverageInsight passes its own group name.
	 */
	@Override
	public InsightGroup getInsightGroup() {
		return new InsightsNarrationEngine().getKeyInfGroup(measure, "KEY_INFLUENCER_INSIGHT_CATEGORY", "MEASURE_COMPARISION", keyInfValue,
				(DiagnosticIOConf) getInsightsOverallConfiguration());
	}
}
