package com.zoho.nlp.visualization.narration.finder;

/**
 * Narrates the values with a steady share of a measure within the focused slice.
 */
public class ExplainDataSteadyShareNarration extends ExplainDataNarration {

	public ExplainDataSteadyShareNarration() {
		super(new SteadyShareNarration(), "EXPLAINDATA_FOCUSED_SC");
	}

}
