package com.zoho.nlp.visualization.narration.finder;

/**
 * Narrates the change of a measure in the recent period within the focused slice.
 */
public class PercentageChangeOverAverageNarration extends ExplainDataNarration {

	public PercentageChangeOverAverageNarration() {
		super(new PercentChangeRecentPeriodNarration(), "EXPLAINDATA_FOCUSED_SC");
	}

}
