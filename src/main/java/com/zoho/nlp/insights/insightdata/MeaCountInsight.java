/*
 * Pairs a measure with the Count computed for it and builds, on each call, an aggregate narration
 * group of the count type with a fixed label and display name.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.computationengine.Count;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.logging.Logger;

/**
 * The number of values of a measure.
 */
public class MeaCountInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(MeaCountInsight.class.getName());

	private InsightMeasure measure;
	private Count count;

	public MeaCountInsight(InsightMeasure measure, Count count, DescriptiveIOConf insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
		this.measure = measure;
		this.count = count;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// A new engine and group come with every call, and the label set next replaces whatever
		// label the engine gave; the cast throws ClassCastException for a configuration that is
		// not a DescriptiveIOConf.
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(measure, "AGGREGATE_INSIGHT_CATEGORY", "COUNT",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		insightGroup.setInsightLabel("INSIGHT_COUNT_CASE1_SC");
		insightGroup.setDisplayName("Count");
		return insightGroup;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public Count getCount() {
		return count;
	}

}
