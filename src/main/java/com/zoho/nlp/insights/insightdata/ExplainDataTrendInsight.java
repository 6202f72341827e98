package com.zoho.nlp.insights.insightdata;

/**
 * The trend of a measure over time within the focused slice.
 */
public class ExplainDataTrendInsight extends ExplainDataID<TimeSeriesTrendInsight> {

	public ExplainDataTrendInsight(TimeSeriesTrendInsight insight, String focusedValue) {
		super(insight, focusedValue);
	}

}
