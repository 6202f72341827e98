package com.zoho.nlp.insights.insightdata;

/**
 * The percent change of a measure over time within the focused slice.
 */
public class DrivingColumnGrowthInsight extends ExplainDataID<PercentChangeOverTimeInsight> {

	public DrivingColumnGrowthInsight(PercentChangeOverTimeInsight insight, String focusedValue) {
		super(insight, focusedValue);
	}

}
