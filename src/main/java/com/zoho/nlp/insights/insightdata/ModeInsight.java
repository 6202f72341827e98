/*
 * Pairs a measure with its computed Mode and builds, on each call, a fresh aggregate narration
 * group of the mode type with the default sub-category label.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.computationengine.Mode;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.logging.Logger;

/**
 * The most frequent value of a measure and how often it occurs.
 */
public class ModeInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(ModeInsight.class.getName());

	private InsightMeasure measure;
	private Mode mode;

	public ModeInsight(InsightMeasure measure, Mode mode, DescriptiveIOConf insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
		this.measure = measure;
		this.mode = mode;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// The mode itself is not passed to the engine; only the measure and the fixed category and
		// type strings choose the group, and the cast needs a DescriptiveIOConf.
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(measure, "AGGREGATE_INSIGHT_CATEGORY", "MODE",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		insightGroup.setInsightLabel("INSIGHT_SUB_CATEGORY_DEFAULT");
		insightGroup.setDisplayName("Mode");
		return insightGroup;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public Mode getMode() {
		return mode;
	}

}
