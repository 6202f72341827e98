package com.zoho.nlp.insights.narration;

/**
 * A value that fills a placeholder of a narration template, with the way it is shown.
 */
public abstract class InsNRVal {

	private final InsightNarrationType narrationType;

	public InsNRVal(InsightNarrationType narrationType) {
		this.narrationType = narrationType;
	}

	public InsightNarrationType getNarrationType() {
		return narrationType;
	}

}
