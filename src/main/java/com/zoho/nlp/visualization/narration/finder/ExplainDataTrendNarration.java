package com.zoho.nlp.visualization.narration.finder;

/**
 * Narrates the trend of a measure within the focused slice.
 */
public class ExplainDataTrendNarration extends ExplainDataNarration {

	public ExplainDataTrendNarration() {
		super(new TimeSeriesTrendNarration(), "EXPLAINDATA_FOCUSED_SC");
	}

}
