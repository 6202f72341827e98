package com.zoho.nlp.visualization.narration.finder;

/**
 * Narrates the values that make up most of a measure within the focused slice.
 */
public class DrivingColumnContributionNarration extends ExplainDataNarration {

	public DrivingColumnContributionNarration() {
		super(new ParetoAnalysisNarration(), "EXPLAINDATA_FOCUSED_SC");
	}

}
