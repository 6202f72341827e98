/*
 * Narrates a category-value correlation by passing the correlated entity, insight dimension, group
 * and configuration to getCriteriaCorrelationInsight, inherited from CriteriaCorrelationNarration.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.MeasureCategoryValCorrelationInsight;
import com.zoho.nlp.visualization.narration.NarrationInsightData;

/**
 * Narrates how a measure correlates between two values of a category, found by
 * MeasureCategoryValCorrelationIF, as a criteria correlation.
 */
public class MeasureCategoryValCorrelationNarration extends CriteriaCorrelationNarration {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		// The caller must pass a MeasureCategoryValCorrelationInsight, or this cast throws.
		MeasureCategoryValCorrelationInsight correlationInsight = (MeasureCategoryValCorrelationInsight) insightData;
		return getCriteriaCorrelationInsight(correlationInsight.getCorrelatedEntity(), correlationInsight.getInsightDimension(),
				correlationInsight.getInsightGroup(), correlationInsight.getInsightsOverallConfiguration());
	}

	@Override
	public String getTimeStatsKey() {
		return "MEASURE_CATEGORY_VAL_CORRELATION_INSIGHT_NR";
	}

}
