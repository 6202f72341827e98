/*
 * Result of a correlation found between a measure and a dimension. It holds the measure, the
 * dimension and the correlated entity and returns each through a getter. Its insight group is
 * built on each call by a new InsightsNarrationEngine, under the criteria insight category and the
 * correlation subcategory.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.correlation.CorrelatedEntity;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.logging.Logger;

public class MeasureCategoryValCorrelationInsight extends DescriptiveID {

    private static final Logger LOGGER = Logger.getLogger(MeasureCategoryValCorrelationInsight.class.getName());

    private CorrelatedEntity correlatedEntity;
    private InsightMeasure insightMeasure;
    private InsightDimension insightDimension;

    public MeasureCategoryValCorrelationInsight(InsightMeasure insightMeasure, InsightDimension insightDimension, CorrelatedEntity correlatedEntity, InsightsOverallConfiguration insightsOverallConfiguration) {
        super(insightsOverallConfiguration);
        this.correlatedEntity = correlatedEntity;
        this.insightMeasure = insightMeasure;
        this.insightDimension = insightDimension;
    }

    public CorrelatedEntity getCorrelatedEntity() {
        return correlatedEntity;
    }

    public InsightMeasure getInsightMeasure() {
        return insightMeasure;
    }

    public InsightDimension getInsightDimension() {
        return insightDimension;
    }

    @Override
    public InsightGroup getInsightGroup() {
        InsightGroup insightGroup=null;
        InsightsNarrationEngine insightsNarrationEngine = new InsightsNarrationEngine();
        // The configuration is cast to DescriptiveIOConf, so this insight must be built with a
        // descriptive configuration or the cast throws ClassCastException; the measure alone
        // drives the group, and the dimension and entity are not passed.
        insightGroup = insightsNarrationEngine.getMeasureInsightGroup2(insightMeasure, "CRITERIA_INSIGHT_CATEGORY", "CORRELATION", (DescriptiveIOConf) this.getInsightsOverallConfiguration());
        return insightGroup;
    }
}
