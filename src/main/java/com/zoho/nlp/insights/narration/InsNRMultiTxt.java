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
	private AltToken altToken;
	/**
	 * The most values of the content the narration is expected to list.
	 */
	private Integer maxExpansion;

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
		return altToken;
	}

	public void setAltToken(AltToken altToken) {
		this.altToken = altToken;
	}

	public void setMaxExpansion(Integer maxExpansion) {
		this.maxExpansion = maxExpansion;
	}

	public Boolean doEncode() {
		return encode;
	}

}
