/*
 * Keeps a measure, two dimensions, a criteria array and a variation percentage from the
 * constructor, exposes them through getters, and builds on request the variance narration group
 * labelled for the case of more than one dimension.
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
 * A measure that varies little across the values of one dimension within values of another.
 */
public class LowVarianceMultiDimensionInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(LowVarianceMultiDimensionInsight.class.getName());

	private InsightMeasure measure;
	private InsightDimension colourDimension;
	private InsightDimension primaryDimension;
	/**
	 * The constructor stores this array itself and the getter returns it as is, so a caller that
	 * changes its elements changes the insight too.
	 */
	private String[] criteria;
	private Numeric variationPercentage;

	public LowVarianceMultiDimensionInsight(InsightMeasure measure, InsightDimension colourDimension, InsightDimension primaryDimension, String[] criteria, Numeric variationPercentage, DescriptiveIOConf insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
		this.measure = measure;
		this.colourDimension = colourDimension;
		this.primaryDimension = primaryDimension;
		this.criteria = criteria;
		this.variationPercentage = variationPercentage;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// Only the measure decides which group comes back; the dimensions, criteria and percentage
		// are read elsewhere through the getters. The cast needs the stored configuration to be a
		// DescriptiveIOConf, or it throws ClassCastException.
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(measure, "DIMENSION_INSIGHT_CATEGORY", "VARIANCE",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		insightGroup.setInsightLabel("INSIGHT_LOW_VARIANCE_MULTI_DIMENSION_CAT");
		insightGroup.setDisplayName("Low Variance");
		return insightGroup;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public InsightDimension getColourDimension() {
		return colourDimension;
	}

	public InsightDimension getPrimaryDimension() {
		return primaryDimension;
	}

	public String[] getCriteria() {
		return criteria;
	}

	public Numeric getVariationPercentage() {
		return variationPercentage;
	}

}
