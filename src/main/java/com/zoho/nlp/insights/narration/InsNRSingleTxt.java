package com.zoho.nlp.insights.narration;

/**
 * One text of a narration, such as a category value. By default it is a key value, keeps its case
 * and is HTML-encoded when shown; an alternative token may carry a list to show with it.
 */
public class InsNRSingleTxt extends InsNRTxt {

	private final String val;
	private final Boolean capitalizeFirstLetter;
	private final Boolean encode;
	private AltToken altToken;

	public InsNRSingleTxt(String val) {
		this(val, InsightNarrationType.KEY_TEXT_VALUE);
	}

	public InsNRSingleTxt(String val, Boolean capitalizeFirstLetter) {
		this(val, InsightNarrationType.KEY_TEXT_VALUE, capitalizeFirstLetter, Boolean.TRUE);
	}

	public InsNRSingleTxt(String val, InsightNarrationType narrationType) {
		this(val, narrationType, Boolean.FALSE, Boolean.TRUE);
	}

	public InsNRSingleTxt(String val, InsightNarrationType narrationType, Boolean capitalizeFirstLetter, Boolean encode) {
		super(narrationType);
		this.val = val;
		this.capitalizeFirstLetter = capitalizeFirstLetter;
		this.encode = encode;
	}

	public String getVal() {
		return val;
	}

	public Boolean doCapitalizeFirstLetter() {
		return capitalizeFirstLetter;
	}

	public Boolean doEncode() {
		return encode;
	}

	public AltToken getAltToken() {
		return altToken;
	}

	public void setAltToken(AltToken altToken) {
		this.altToken = altToken;
	}

}
