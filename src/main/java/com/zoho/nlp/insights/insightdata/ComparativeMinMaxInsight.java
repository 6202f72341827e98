package com.zoho.nlp.insights.insightdata;

/**
 * The highest and lowest values of the focused value's category, the focused value among its peers.
 */
public class ComparativeMinMaxInsight extends ExplainDataID<DimMinMaxInsight> {

	public ComparativeMinMaxInsight(DimMinMaxInsight insight, String focusedValue) {
		super(insight, focusedValue);
	}

}
