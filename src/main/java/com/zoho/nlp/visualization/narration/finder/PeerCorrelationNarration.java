package com.zoho.nlp.visualization.narration.finder;

/**
 * Narrates the correlation of two measures within the focused slice.
 */
public class PeerCorrelationNarration extends ExplainDataNarration {

	public PeerCorrelationNarration() {
		super(new MeasureCorrelationNarration(), "EXPLAINDATA_FOCUSED_SC");
	}

}
