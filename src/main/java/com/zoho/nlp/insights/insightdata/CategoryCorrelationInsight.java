package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.correlation.CorrelatedEntity;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.meta.InsightMeta;

/**
 * How a measure correlates between two values of a category: the correlation of a criteria
 * insight, told the same way.
 */
public class CategoryCorrelationInsight extends CriteriaCorrelationInsight {

	public CategoryCorrelationInsight(InsightMeta insightMeta, InsightMeasure measure, InsightDimension insightDimension, CorrelatedEntity correlatedEntity,
			InsightsOverallConfiguration insightsOverallConfiguration) {
		super(insightMeta, measure, insightDimension, correlatedEntity, insightsOverallConfiguration);
	}

}
