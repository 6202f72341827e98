/*
 * Holds a Correlation together with the two measures it relates and builds on request the
 * aggregate narration group of the correlation type.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.computationengine.Correlation;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.logging.Logger;

/**
 * The correlation of two measures over a date dimension.
 */
public class MeasureCorrelationInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(MeasureCorrelationInsight.class.getName());

	private Correlation correlation;
	/**
	 * The order of the pair matters: the first element picks the group, and the second only
	 * reaches readers through getMeasurePair.
	 */
	private Pair<InsightMeasure, InsightMeasure> measurePair;

	public MeasureCorrelationInsight(Correlation correlation, Pair<InsightMeasure, InsightMeasure> measurePair, DescriptiveIOConf insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
		this.correlation = correlation;
		this.measurePair = measurePair;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// A null pair throws NullPointerException here, the cast throws ClassCastException unless
		// the configuration is a DescriptiveIOConf, and the fixed label and name below replace the
		// engine's on each call.
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(measurePair.getFirst(), "AGGREGATE_INSIGHT_CATEGORY", "CORRELATION",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		insightGroup.setInsightLabel("INSIGHT_CORRELATION_INSIGHT_CASE1_SC");
		insightGroup.setDisplayName("Correlation");
		return insightGroup;
	}

	public Correlation getCorrelation() {
		return correlation;
	}

	public Pair<InsightMeasure, InsightMeasure> getMeasurePair() {
		return measurePair;
	}

}
