package com.zoho.nlp.visualization.narration.finder;

/**
 * Narrates the count of distinct values of a category within the focused slice.
 */
public class DrivingValueCountNarration extends ExplainDataNarration {

	public DrivingValueCountNarration() {
		super(new DimCountNarration(), "EXPLAINDATA_FOCUSED_SC");
	}

}
