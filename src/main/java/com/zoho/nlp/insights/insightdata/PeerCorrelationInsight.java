package com.zoho.nlp.insights.insightdata;

/**
 * The correlation of two measures within the focused slice.
 */
public class PeerCorrelationInsight extends ExplainDataID<MeasureCorrelationInsight> {

	public PeerCorrelationInsight(MeasureCorrelationInsight insight, String focusedValue) {
		super(insight, focusedValue);
	}

}
