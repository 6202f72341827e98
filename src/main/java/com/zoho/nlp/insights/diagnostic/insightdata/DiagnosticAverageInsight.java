package com.zoho.nlp.insights.diagnostic.insightdata;

import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

/**
 * How far the average of the analysed measure within one key influencer value lies above
 * (positive) or below (negative) the average of the other values of its column.
 */
public class DiagnosticAverageInsight extends DiagnosticID {

	private final InsightMeasure measure;
	private final InsightDimension keyInfDimension;
	private final String keyInfValue;
	private final String insightGroupName;
	private final double averageChange;

	public DiagnosticAverageInsight(InsightMeasure measure, InsightDimension keyInfDimension, String keyInfValue, String insightGroupName,
			double averageChange, DiagnosticIOConf insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
		this.measure = measure;
		this.keyInfDimension = keyInfDimension;
		this.keyInfValue = keyInfValue;
		this.insightGroupName = insightGroupName;
		this.averageChange = averageChange;
	}

	@Override
	public InsightGroup getInsightGroup() {
		return new InsightsNarrationEngine().getKeyInfGroup(measure, "KEY_INFLUENCER_INSIGHT_CATEGORY", "MEASURE_COMPARISION", insightGroupName,
				(DiagnosticIOConf) getInsightsOverallConfiguration());
	}

}
