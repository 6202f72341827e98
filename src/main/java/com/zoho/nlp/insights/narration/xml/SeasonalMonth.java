/*
 * Binds a monthNo attribute and repeated template children by field access; monthNo is kept as a
 * String, so any text is accepted unparsed, and both fields remain null when absent from the XML.
 */
package com.zoho.nlp.insights.narration.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SeasonalMonth {
	
	@XmlAttribute
	private String monthNo;

	@XmlElement(name="template")
	private Template template[];
	
	
	
	public void setMonthNo(String monthNo) {
		this.monthNo = monthNo;
	}
	
	public void setTemplate(Template[] template) {
		this.template = template;
	}
	
	public String getMonthNo() {
		return monthNo;
	}
	
	public Template[] getTemplate() {
		return template;
	}



}
