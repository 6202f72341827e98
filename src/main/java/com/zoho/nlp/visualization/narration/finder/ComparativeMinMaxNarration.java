package com.zoho.nlp.visualization.narration.finder;

/**
 * Narrates the highest and lowest values among the focused value and its peers.
 */
public class ComparativeMinMaxNarration extends ExplainDataNarration {

	public ComparativeMinMaxNarration() {
		super(new DimMinMaxNarration(), "EXPLAINDATA_PEERS_SC");
	}

}
