package com.zoho.nlp.visualization.narration.finder;

/**
 * Narrates the percent change of a measure over time across the focused value and its peers.
 */
public class ThresholdAveragePercentChangeNarration extends ExplainDataNarration {

	public ThresholdAveragePercentChangeNarration() {
		super(new PercentChangeOverTimeNarration(), "EXPLAINDATA_PEERS_SC");
	}

}
