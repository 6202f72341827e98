package com.zoho.nlp.insights.narration;

/**
 * A list of texts of a narration, such as the categories that rose, named under the column they
 * belong to (parentVal).
 */
public class InsNRMultiTxt extends InsNRTxt {

	private final String[] content;
	private final String parentVal;
	private final Boolean capitalizeFirstLetter;
	private final Boolean encode;

	public InsNRMultiTxt(String[] content, String parentVal, InsightNarrationType narrationType, Boolean capitalizeFirstLetter, Boolean encode) {
		super(narrationType);
		this.content = content;
		this.parentVal = parentVal;
		this.capitalizeFirstLetter = capitalizeFirstLetter;
		this.encode = encode;
	}

	public String[] getContent() {
		return content;
	}

	public String getParentVal() {
		return parentVal;
	}

	/**
	 * A list is shown as it is, so it carries no alternative token.
	 */
	public AltToken getAltToken() {
		return null;
	}

	public Boolean doEncode() {
		return encode;
	}

}
