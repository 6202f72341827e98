package com.zoho.nlp.insights.narration;

/**
 * One date of a narration (epoch milliseconds as text), with optional lines that tell more about
 * it, such as why it is an outlier.
 */
public class DateVal {

	private final String dateTimeStr;
	private final String[] additionalInfo;

	public DateVal(String dateTimeStr) {
		this(dateTimeStr, null);
	}

	public DateVal(String dateTimeStr, String[] additionalInfo) {
		this.dateTimeStr = dateTimeStr;
		this.additionalInfo = additionalInfo;
	}

	public String getDateTimeStr() {
		return dateTimeStr;
	}

	public String[] getAdditionalInfo() {
		return additionalInfo;
	}

}
