package com.zoho.nlp.visualization.narration.finder;

/**
 * Narrates the values of a category past a threshold of a measure, for the focused value.
 */
public class ExplainDataThresholdForSingleEnumNarration extends ExplainDataNarration {

	public ExplainDataThresholdForSingleEnumNarration() {
		super(new ThresholdForSingleDimEnumNarration(), "EXPLAINDATA_FOCUSED_SC");
	}

}
