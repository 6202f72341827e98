package com.zoho.nlp.insights.insightdata;

/**
 * The values of a category past a threshold of a measure, for the focused value.
 */
public class ExplainDataThresholdForSingleEnumInsight extends ExplainDataID<ThresholdForSingleDimEnumInsight> {

	public ExplainDataThresholdForSingleEnumInsight(ThresholdForSingleDimEnumInsight insight, String focusedValue) {
		super(insight, focusedValue);
	}

}
