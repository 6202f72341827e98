/*
 * Holds the count of distinct values of a dimension and turns it into an InsightGroup for
 * narration. The constructor stores the dimension and the Count result. getInsightGroup asks the
 * engine for a common group, which takes no measure or dimension, then sets a fixed label and
 * display name.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.computationengine.Count;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.logging.Logger;

/**
 * The number of distinct values of a dimension.
 */
public class DimCountInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(DimCountInsight.class.getName());

	private InsightDimension dimension;
	private Count count;

	/**
	 * The parameter is typed DescriptiveIOConf. The no-meta parent constructor is used, so no
	 * diagnosable flag is passed.
	 */
	public DimCountInsight(InsightDimension dimension, Count count, DescriptiveIOConf insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
		this.dimension = dimension;
		this.count = count;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// The common group is keyed only by category and subcategory, so every count insight gets
		// a group built from the same arguments whatever its dimension.
		InsightGroup insightGroup = new InsightsNarrationEngine().getCommonInsightGroup2("AGGREGATE_INSIGHT_CATEGORY", "COUNT", getInsightsOverallConfiguration());
		insightGroup.setInsightLabel("INSIGHT_COUNT_CASE1_SC");
		insightGroup.setDisplayName("Count");
		return insightGroup;
	}

	public InsightDimension getDimension() {
		return dimension;
	}

	public Count getCount() {
		return count;
	}

}
