package com.zoho.nlp.insights.insightdata;

/**
 * The total of a measure over the focused slice.
 */
public class ExplainDataSumInsight extends ExplainDataID<SumInsight> {

	public ExplainDataSumInsight(SumInsight insight, String focusedValue) {
		super(insight, focusedValue);
	}

}
