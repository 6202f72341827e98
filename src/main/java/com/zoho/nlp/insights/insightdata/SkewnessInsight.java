/*
 * Pairs a measure with its computed Skewness and builds on request an aggregate narration group of
 * the distribution type, labelled and shown as skewness.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.computationengine.Skewness;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.logging.Logger;

/**
 * How lopsided the distribution of a measure is: the skewness the computation engine found.
 */
public class SkewnessInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(SkewnessInsight.class.getName());

	private InsightMeasure measure;
	private Skewness skewness;

	public SkewnessInsight(InsightMeasure measure, Skewness skewness, DescriptiveIOConf insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
		this.measure = measure;
		this.skewness = skewness;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// The Skewness object is not given to the engine; the group comes from the measure alone,
		// is new on each call, and the cast throws ClassCastException for a configuration that is
		// not a DescriptiveIOConf.
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(measure, "AGGREGATE_INSIGHT_CATEGORY", "DISTRIBUTION",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		insightGroup.setInsightLabel("INSIGHT_SKEWNESS_CAT");
		insightGroup.setDisplayName("Skewness");
		return insightGroup;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public Skewness getSkewness() {
		return skewness;
	}

}
