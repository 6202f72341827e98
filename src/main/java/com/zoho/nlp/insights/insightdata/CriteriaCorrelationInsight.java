/*
 * Keeps a measure, the dimension whose values are compared and the correlation result, all set by
 * the constructor. getInsightGroup puts the insight in the measure's correlation group under the
 * criteria category, with a fixed label. CategoryCorrelationInsight inherits this method
 * unchanged, so both classes land in the same group with the same label.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.correlation.CorrelatedEntity;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.logging.Logger;

/**
 * How a measure correlates between two values of one non-date dimension.
 */
public class CriteriaCorrelationInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(CriteriaCorrelationInsight.class.getName());

	private InsightMeasure measure;
	private InsightDimension insightDimension;
	private CorrelatedEntity correlatedEntity;

	/**
	 * The configuration is typed as InsightsOverallConfiguration here but cast to
	 * DescriptiveIOConf in getInsightGroup, so any other kind fails there with a
	 * ClassCastException.
	 */
	public CriteriaCorrelationInsight(InsightMeta insightMeta, InsightMeasure measure, InsightDimension insightDimension, CorrelatedEntity correlatedEntity, InsightsOverallConfiguration insightsOverallConfiguration) {
		super(insightMeta, insightsOverallConfiguration, false);
		this.measure = measure;
		this.insightDimension = insightDimension;
		this.correlatedEntity = correlatedEntity;
	}

	/**
	 * Each call creates a new engine and group, then sets the fixed label and display name.
	 */
	@Override
	public InsightGroup getInsightGroup() {
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(measure, "CRITERIA_INSIGHT_CATEGORY", "CORRELATION",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		insightGroup.setInsightLabel("INSIGHT_ONLY_ONE_NONDATE_CORRELATION_CAT");
		insightGroup.setDisplayName("Correlation");
		return insightGroup;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public InsightDimension getInsightDimension() {
		return insightDimension;
	}

	public CorrelatedEntity getCorrelatedEntity() {
		return correlatedEntity;
	}

}
