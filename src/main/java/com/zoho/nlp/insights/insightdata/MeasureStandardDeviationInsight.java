/*
 * Holds two measures, each with its standard deviation as a boxed Double, and builds on request an
 * aggregate narration group of the measure-comparison type labelled for standard deviation.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.logging.Logger;

/**
 * The standard deviations of two measures, compared.
 */
public class MeasureStandardDeviationInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(MeasureStandardDeviationInsight.class.getName());

	private InsightMeasure firstMeasure;
	/**
	 * Boxed, so null can be stored, and a caller that unboxes it without a check throws
	 * NullPointerException; the same holds for secondStdDev.
	 */
	private Double firstStdDev;
	private InsightMeasure secondMeasure;
	private Double secondStdDev;

	public MeasureStandardDeviationInsight(InsightMeasure firstMeasure, Double firstStdDev, InsightMeasure secondMeasure, Double secondStdDev, DescriptiveIOConf insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
		this.firstMeasure = firstMeasure;
		this.firstStdDev = firstStdDev;
		this.secondMeasure = secondMeasure;
		this.secondStdDev = secondStdDev;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// Only firstMeasure picks the group; the second measure and both deviations play no part
		// here. The group is new on each call and the cast needs a DescriptiveIOConf.
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(firstMeasure, "AGGREGATE_INSIGHT_CATEGORY", "MEASURE_COMPARISION",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		insightGroup.setInsightLabel("INSIGHT_STD_DEV_CAT");
		insightGroup.setDisplayName("Standard Deviation");
		return insightGroup;
	}

	public InsightMeasure getFirstMeasure() {
		return firstMeasure;
	}

	public Double getFirstStdDev() {
		return firstStdDev;
	}

	public InsightMeasure getSecondMeasure() {
		return secondMeasure;
	}

	public Double getSecondStdDev() {
		return secondStdDev;
	}

}
