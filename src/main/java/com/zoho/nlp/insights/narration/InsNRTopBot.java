package com.zoho.nlp.insights.narration;

import com.zoho.nlp.narration.xml.TopBottomType;

/**
 * A top or bottom selection of a narration ($topbotN$ placeholders): which end, how many values,
 * the share they make up, and the values themselves.
 */
public class InsNRTopBot {

	private final TopBottomType topBottom;
	private final Integer number;
	private final Double percentage;
	private final String[] values;

	public InsNRTopBot(TopBottomType topBottom, Integer number, Double percentage, String[] values) {
		this.topBottom = topBottom;
		this.number = number;
		this.percentage = percentage;
		this.values = values;
	}

	public TopBottomType getTopBottom() {
		return topBottom;
	}

	public Integer getNumber() {
		return number;
	}

	public Double getPercentage() {
		return percentage;
	}

	public String[] getValues() {
		return values;
	}

}
