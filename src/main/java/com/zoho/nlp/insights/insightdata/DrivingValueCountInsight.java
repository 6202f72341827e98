package com.zoho.nlp.insights.insightdata;

/**
 * The count of distinct values of a category within the focused slice.
 */
public class DrivingValueCountInsight extends ExplainDataID<DimCountInsight> {

	public DrivingValueCountInsight(DimCountInsight insight, String focusedValue) {
		super(insight, focusedValue);
	}

}
