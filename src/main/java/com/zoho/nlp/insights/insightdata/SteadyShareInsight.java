/*
 * Holds the result of a steady-share finding: the dimension values, their share as a percentage,
 * and the measure and dimension it was found for. It also builds the insight group that files the
 * finding under the dimension category with the steady-share subtype. The constructor only stores
 * its arguments. getInsightGroup asks a new narration engine for the measure's group on each call
 * and then overwrites that group's label and display name.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.logging.Logger;

/**
 * Values of a dimension whose share of a measure stays steady, and that share in percent.
 */
public class SteadyShareInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(SteadyShareInsight.class.getName());

	private String[] steadyValues;
	private Double steadyPercent;
	private InsightMeasure measure;
	private InsightDimension dimension;

	public SteadyShareInsight(String[] steadyValues, Double steadyPercent, InsightMeasure measure, InsightDimension dimension, DescriptiveIOConf insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
		// The array reference is stored as passed, so getSteadyValues hands back the same array
		// the caller built.
		this.steadyValues = steadyValues;
		this.steadyPercent = steadyPercent;
		this.measure = measure;
		this.dimension = dimension;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// The cast relies on the configuration given to the constructor, which is declared as
		// DescriptiveIOConf.
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(measure, "DIMENSION_INSIGHT_CATEGORY", "STEADY_SHARE",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		// The label and display name are set after the engine returns, so they replace whatever
		// the engine put there.
		insightGroup.setInsightLabel("INSIGHT_STEADY_STATE_CAT");
		insightGroup.setDisplayName("Steady Share");
		return insightGroup;
	}

	public String[] getSteadyValues() {
		return steadyValues;
	}

	public Double getSteadyPercent() {
		return steadyPercent;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public InsightDimension getDimension() {
		return dimension;
	}

}
