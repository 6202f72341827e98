package com.zoho.nlp.insights.insightdata;

/**
 * The values that make up most of a measure within the focused slice.
 */
public class DrivingColumnContributionInsight extends ExplainDataID<ParetoAnalysisInsight> {

	public DrivingColumnContributionInsight(ParetoAnalysisInsight insight, String focusedValue) {
		super(insight, focusedValue);
	}

}
