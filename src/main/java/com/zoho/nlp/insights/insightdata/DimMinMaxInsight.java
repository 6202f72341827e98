/*
 * Holds the values of a dimension where a measure peaks and bottoms out, and turns them into an
 * InsightGroup for narration. The constructor stores the measure, the dimension and the
 * CategoryPeakValley result without InsightMeta. getInsightGroup builds a measure group under the
 * aggregate category with the MINMAX subcategory, then sets the default label and a display name.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.computationengine.CategoryPeakValley;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.logging.Logger;

/**
 * The values of a non-date dimension where a measure is highest and lowest.
 */
public class DimMinMaxInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(DimMinMaxInsight.class.getName());

	private InsightMeasure measure;
	private InsightDimension dimension;
	private CategoryPeakValley peakValley;

	/**
	 * Typing the configuration as DescriptiveIOConf matches the cast in getInsightGroup.
	 */
	public DimMinMaxInsight(InsightMeasure measure, InsightDimension dimension, CategoryPeakValley peakValley, DescriptiveIOConf insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
		this.measure = measure;
		this.dimension = dimension;
		this.peakValley = peakValley;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// The group is keyed on the measure alone; the dimension and the peak-valley result do not
		// take part in grouping.
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(measure, "AGGREGATE_INSIGHT_CATEGORY", "MINMAX",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		// The default label is used because min-max has no case-specific label here.
		insightGroup.setInsightLabel("INSIGHT_SUB_CATEGORY_DEFAULT");
		insightGroup.setDisplayName("Highest and Lowest");
		return insightGroup;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public InsightDimension getDimension() {
		return dimension;
	}

	public CategoryPeakValley getPeakValley() {
		return peakValley;
	}

}
