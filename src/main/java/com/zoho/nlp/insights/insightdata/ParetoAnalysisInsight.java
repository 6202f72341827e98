/*
 * Holds a measure, a non-date and a date dimension and the CategoryConcentration computed for
 * them, and builds on request the aggregate narration group of the contribution type.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.computationengine.CategoryConcentration;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.logging.Logger;

/**
 * How the total of a measure is shared among the values of a dimension (its contributors).
 */
public class ParetoAnalysisInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(ParetoAnalysisInsight.class.getName());

	private InsightMeasure measure;
	private InsightDimension nonDateDimension;
	/**
	 * Kept beside the non-date dimension and only read back through its getter; nothing in this
	 * class checks that either dimension is non-null.
	 */
	private InsightDimension dateDimension;
	private CategoryConcentration categoryConcentration;

	public ParetoAnalysisInsight(InsightMeasure measure, InsightDimension nonDateDimension, InsightDimension dateDimension, CategoryConcentration categoryConcentration, DescriptiveIOConf insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
		this.measure = measure;
		this.nonDateDimension = nonDateDimension;
		this.dateDimension = dateDimension;
		this.categoryConcentration = categoryConcentration;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// Only the measure reaches the engine, while both dimensions and the concentration are
		// read through the getters. Each call makes a new group, so the default label and name are
		// set every time, and the cast throws ClassCastException unless the configuration is a
		// DescriptiveIOConf.
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(measure, "AGGREGATE_INSIGHT_CATEGORY", "CONTRIBUTION",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		insightGroup.setInsightLabel("INSIGHT_SUB_CATEGORY_DEFAULT");
		insightGroup.setDisplayName("Contribution");
		return insightGroup;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public InsightDimension getNonDateDimension() {
		return nonDateDimension;
	}

	public InsightDimension getDateDimension() {
		return dateDimension;
	}

	public CategoryConcentration getCategoryConcentration() {
		return categoryConcentration;
	}

}
