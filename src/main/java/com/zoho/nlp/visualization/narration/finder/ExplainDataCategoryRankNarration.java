package com.zoho.nlp.visualization.narration.finder;

/**
 * Narrates the share of a measure across the focused value and its peers.
 */
public class ExplainDataCategoryRankNarration extends ExplainDataNarration {

	public ExplainDataCategoryRankNarration() {
		super(new ParetoAnalysisNarration(), "EXPLAINDATA_PEERS_SC");
	}

}
