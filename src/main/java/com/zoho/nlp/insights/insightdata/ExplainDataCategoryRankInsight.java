package com.zoho.nlp.insights.insightdata;

/**
 * How the focused value ranks in its category's share of a measure, among its peers.
 */
public class ExplainDataCategoryRankInsight extends ExplainDataID<ParetoAnalysisInsight> {

	public ExplainDataCategoryRankInsight(ParetoAnalysisInsight insight, String focusedValue) {
		super(insight, focusedValue);
	}

}
