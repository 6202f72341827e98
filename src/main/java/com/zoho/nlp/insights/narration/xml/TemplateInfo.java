/*
 * Pairs a default template string with its info flag; the constructor sets both and getters read
 * them back.
 */
package com.zoho.nlp.insights.narration.xml;

public class TemplateInfo {
	
	private String defaultTemplate;
	
	private Boolean info;
	
	public TemplateInfo(String defaultTemplate, Boolean info) {
		this.defaultTemplate = defaultTemplate;
		this.info = info;
	}
	
	public String getTemplate() {
		return defaultTemplate;
	}
	
	public Boolean getInfo() {
		return info;
	}
}
