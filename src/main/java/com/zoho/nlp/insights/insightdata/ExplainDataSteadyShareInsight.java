package com.zoho.nlp.insights.insightdata;

/**
 * The values that keep a steady share of a measure within the focused slice.
 */
public class ExplainDataSteadyShareInsight extends ExplainDataID<SteadyShareInsight> {

	public ExplainDataSteadyShareInsight(SteadyShareInsight insight, String focusedValue) {
		super(insight, focusedValue);
	}

}
