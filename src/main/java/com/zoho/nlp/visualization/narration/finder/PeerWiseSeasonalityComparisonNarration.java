package com.zoho.nlp.visualization.narration.finder;

/**
 * Narrates the seasonality of a measure for the focused value beside its peers.
 */
public class PeerWiseSeasonalityComparisonNarration extends ExplainDataNarration {

	public PeerWiseSeasonalityComparisonNarration() {
		super(new TimeSeriesSeasonalityNarration(), "EXPLAINDATA_PEERS_SC");
	}

}
