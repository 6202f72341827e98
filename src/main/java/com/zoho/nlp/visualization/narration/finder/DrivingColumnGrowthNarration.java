package com.zoho.nlp.visualization.narration.finder;

/**
 * Narrates the percent change of a measure over time within the focused slice.
 */
public class DrivingColumnGrowthNarration extends ExplainDataNarration {

	public DrivingColumnGrowthNarration() {
		super(new PercentChangeOverTimeNarration(), "EXPLAINDATA_FOCUSED_SC");
	}

}
