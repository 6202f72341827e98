/*
 * Keeps a measure, a dimension and their coefficient of variation, set once in the constructor and
 * only read back through getters, and builds on request the narration group for the low-variance
 * case.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.logging.Logger;

/**
 * A measure that varies little across the values of a dimension: its coefficient of variation.
 */
public class LowVarianceInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(LowVarianceInsight.class.getName());

	private InsightMeasure measure;
	private InsightDimension dimension;
	private Numeric coefficientOfVariation;

	public LowVarianceInsight(InsightMeasure measure, InsightDimension dimension, Numeric coefficientOfVariation, DescriptiveIOConf insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
		this.measure = measure;
		this.dimension = dimension;
		this.coefficientOfVariation = coefficientOfVariation;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// Each call takes a fresh group from a new narration engine and then overwrites its label
		// and display name, so nothing carries over between calls; the cast throws
		// ClassCastException if the stored configuration is not a DescriptiveIOConf.
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(measure, "DIMENSION_INSIGHT_CATEGORY", "VARIANCE",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		insightGroup.setInsightLabel("INSIGHT_LOW_VARIANCE_CAT");
		insightGroup.setDisplayName("Low Variance");
		return insightGroup;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public InsightDimension getDimension() {
		return dimension;
	}

	public Numeric getCoefficientOfVariation() {
		return coefficientOfVariation;
	}

}
