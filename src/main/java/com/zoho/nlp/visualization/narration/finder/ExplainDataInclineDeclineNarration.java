package com.zoho.nlp.visualization.narration.finder;

/**
 * Narrates the largest single rise and fall of a measure within the focused slice.
 */
public class ExplainDataInclineDeclineNarration extends ExplainDataNarration {

	public ExplainDataInclineDeclineNarration() {
		super(new LargestSingleInclineDeclineNarration(), "EXPLAINDATA_FOCUSED_SC");
	}

}
