package com.zoho.nlp.insights.insightdata;

/**
 * The percent change of a measure over time across the focused value and its peers.
 */
public class ThresholdAveragePercentChangeInsight extends ExplainDataID<PercentChangeOverTimeInsight> {

	public ThresholdAveragePercentChangeInsight(PercentChangeOverTimeInsight insight, String focusedValue) {
		super(insight, focusedValue);
	}

}
