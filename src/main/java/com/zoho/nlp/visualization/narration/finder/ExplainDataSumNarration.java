package com.zoho.nlp.visualization.narration.finder;

/**
 * Narrates the total of a measure over the focused slice.
 */
public class ExplainDataSumNarration extends ExplainDataNarration {

	public ExplainDataSumNarration() {
		super(new SumInsightNarration(), "EXPLAINDATA_FOCUSED_SC");
	}

}
