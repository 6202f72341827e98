/*
 * Holds a measure with its lowest and highest value and builds on request the aggregate narration
 * group of the min-max type, shown as Range.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.logging.Logger;

/**
 * The range of the values of a measure: its lowest and highest value.
 */
public class MinMaxInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(MinMaxInsight.class.getName());

	private InsightMeasure measure;
	private Numeric minValue;
	private Numeric maxValue;

	/**
	 * Both bounds are stored as given; nothing here checks that minValue is not above maxValue or
	 * that either is non-null.
	 */
	public MinMaxInsight(InsightMeasure measure, Numeric minValue, Numeric maxValue, DescriptiveIOConf insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
		this.measure = measure;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// The default sub-category label goes on a fresh group each call; a configuration that is
		// not a DescriptiveIOConf throws ClassCastException at the cast.
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(measure, "AGGREGATE_INSIGHT_CATEGORY", "MINMAX",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		insightGroup.setInsightLabel("INSIGHT_SUB_CATEGORY_DEFAULT");
		insightGroup.setDisplayName("Range");
		return insightGroup;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public Numeric getMinValue() {
		return minValue;
	}

	public Numeric getMaxValue() {
		return maxValue;
	}

}
