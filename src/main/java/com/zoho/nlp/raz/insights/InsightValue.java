/*
 * Holds one insight result: the function that produced it, the raw numeric value, its formatted
 * text and a label. The function is set at construction and the data filled in later.
 */
package com.zoho.nlp.raz.insights;

import com.zoho.nlp.genericnumber.Numeric;

public class InsightValue {
	
	private InsightFunction insightFunction;
	private String insightDataWithFormat;
	private String insightDataLabel;
	private Numeric insightDataWithoutFormat;
	
	public InsightValue(InsightFunction insightFunction) {
		this.insightFunction = insightFunction;
	}
	
	/**
	 * All three data fields are set together, so a later call replaces every one of them.
	 */
	public void setInsightData(Numeric insightDataWithoutFormat, String insightDataWithFormat, String insightDataLabel) {
		this.insightDataWithoutFormat = insightDataWithoutFormat;
		this.insightDataWithFormat = insightDataWithFormat;
		this.insightDataLabel = insightDataLabel;
	}

	public InsightFunction getInsightFunction() {
		return insightFunction;
	}

	public String getInsightDataWithFormat() {
		return insightDataWithFormat;
	}

	public Numeric getInsightDataWithoutFormat() {
		return insightDataWithoutFormat;
	}

	public String getInsightDataLabel() {
		return insightDataLabel;
	}
}
