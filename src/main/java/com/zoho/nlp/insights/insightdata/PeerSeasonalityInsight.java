package com.zoho.nlp.insights.insightdata;

/**
 * The seasonality of a measure within the focused slice, told beside its peers.
 */
public class PeerSeasonalityInsight extends ExplainDataID<TimeSeriesSeasonalityInsight> {

	public PeerSeasonalityInsight(TimeSeriesSeasonalityInsight insight, String focusedValue) {
		super(insight, focusedValue);
	}

}
