/*
 * Pairs two measures with their aggregates, all set once by the constructor. getInsightGroup files
 * the insight only under the first measure. The order of the two measures therefore decides both
 * which measure's group the insight joins and which total is read as the share.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.computationengine.Aggregate;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.logging.Logger;

/**
 * The totals of two measures, the first read as a share of the second.
 */
public class CorrelatedMeasurePercentageInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(CorrelatedMeasurePercentageInsight.class.getName());

	/**
	 * The first measure and firstAggregate are the part; the second measure and secondAggregate
	 * are the whole they are compared against.
	 */
	private InsightMeasure firstMeasure;
	private InsightMeasure secondMeasure;
	private Aggregate firstAggregate;
	private Aggregate secondAggregate;

	public CorrelatedMeasurePercentageInsight(InsightMeasure firstMeasure, InsightMeasure secondMeasure, Aggregate firstAggregate, Aggregate secondAggregate, DescriptiveIOConf insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
		this.firstMeasure = firstMeasure;
		this.secondMeasure = secondMeasure;
		this.firstAggregate = firstAggregate;
		this.secondAggregate = secondAggregate;
	}

	/**
	 * Builds a new group on each call, then sets the label and display name. The configuration is
	 * cast to DescriptiveIOConf, matching the constructor's parameter type.
	 */
	@Override
	public InsightGroup getInsightGroup() {
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(firstMeasure, "AGGREGATE_INSIGHT_CATEGORY", "MEASURE_COMPARISION",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		insightGroup.setInsightLabel("INSIGHT_TOTAL_ACCOUNTED_CASE1_SC");
		insightGroup.setDisplayName("Measure Comparison");
		return insightGroup;
	}

	public InsightMeasure getFirstMeasure() {
		return firstMeasure;
	}

	public InsightMeasure getSecondMeasure() {
		return secondMeasure;
	}

	public Aggregate getFirstAggregate() {
		return firstAggregate;
	}

	public Aggregate getSecondAggregate() {
		return secondAggregate;
	}

}
