/*
 * Holds the two growing narration texts, plain and HTML, that InsightNarrator appends to, and
 * returns each with a closing line break.
 */
package com.zoho.nlp.raz.insights;

public class InsightNarratorBuilder {
	
	private StringBuilder insightNarrationBuilder = new StringBuilder("");
	private StringBuilder insightNarrationHtmlBuilder = new StringBuilder("");

	public void updateInsightNarrationBuilder(String content) {
		this.insightNarrationBuilder.append(content);
	}
	
	public void updateInsightNarrationHtmlBuilder(String content) {
		this.insightNarrationHtmlBuilder.append(content);
	}
	
	/**
	 * Each call appends another newline before returning, so calling it twice leaves two trailing
	 * newlines in the text.
	 */
	public String getInsightNarration() {
		insightNarrationBuilder.append("\n");
		return this.insightNarrationBuilder.toString();
	}
	
	public String getInsightNarrationHtml() {
		// Like the plain getter, this changes the buffer, so repeated calls add more break tags.
		insightNarrationHtmlBuilder.append("</br>");
		return this.insightNarrationHtmlBuilder.toString();
	}
}
