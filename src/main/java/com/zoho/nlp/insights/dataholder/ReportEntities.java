package com.zoho.nlp.insights.dataholder;

/**
 * The columns of the report a diagnostic request is made on: its measures, dimensions and
 * criteria.
 */
public class ReportEntities {

	private final InsightMeasure[] insightMeasures;
	private final InsightDimension[] insightDimensions;
	private final InsightCriteria[] insightCriteria;

	public ReportEntities(InsightMeasure[] insightMeasures, InsightDimension[] insightDimensions, InsightCriteria[] insightCriteria) {
		this.insightMeasures = insightMeasures;
		this.insightDimensions = insightDimensions;
		this.insightCriteria = insightCriteria;
	}

	public InsightMeasure[] getInsightMeasures() {
		return insightMeasures;
	}

	public InsightDimension[] getInsightDimensions() {
		return insightDimensions;
	}

	public InsightCriteria[] getInsightCriteria() {
		return insightCriteria;
	}
}
