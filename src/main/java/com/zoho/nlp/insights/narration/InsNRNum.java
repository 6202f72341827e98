package com.zoho.nlp.insights.narration;

import com.zoho.nlp.dataholder.format.Format;
import com.zoho.nlp.genericnumber.Numeric;

/**
 * A number of a narration ($numN$ placeholders), written in the column's format when one is given
 * and by the request's language and country otherwise.
 */
public class InsNRNum extends InsNRVal {

	private final Format format;
	private final Numeric val;

	public InsNRNum(Format format, Numeric val, InsightNarrationType narrationType) {
		super(narrationType);
		this.format = format;
		this.val = val;
	}

	public InsNRNum(Numeric val, InsightNarrationType narrationType) {
		this(null, val, narrationType);
	}

	public Format getFormat() {
		return format;
	}

	public Numeric getVal() {
		return val;
	}

}
