package com.zoho.nlp.insights.narration;

/**
 * A text value of a narration ($textN$ placeholders): a single text or a list of texts.
 */
public abstract class InsNRTxt extends InsNRVal {

	public InsNRTxt(InsightNarrationType narrationType) {
		super(narrationType);
	}

}
