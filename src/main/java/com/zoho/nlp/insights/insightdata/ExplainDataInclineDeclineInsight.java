package com.zoho.nlp.insights.insightdata;

/**
 * The largest single rise and fall of a measure within the focused slice.
 */
public class ExplainDataInclineDeclineInsight extends ExplainDataID<LargestSingleInclineDeclineInsight> {

	public ExplainDataInclineDeclineInsight(LargestSingleInclineDeclineInsight insight, String focusedValue) {
		super(insight, focusedValue);
	}

}
