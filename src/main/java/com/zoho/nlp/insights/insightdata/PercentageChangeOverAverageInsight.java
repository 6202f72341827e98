package com.zoho.nlp.insights.insightdata;

/**
 * The change of a measure in the recent period within the focused slice.
 */
public class PercentageChangeOverAverageInsight extends ExplainDataID<PercentChangeRecentPeriodInsight> {

	public PercentageChangeOverAverageInsight(PercentChangeRecentPeriodInsight insight, String focusedValue) {
		super(insight, focusedValue);
	}

}
