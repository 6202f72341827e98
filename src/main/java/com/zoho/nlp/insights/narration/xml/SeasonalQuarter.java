/*
 * Binds a quarterNo attribute and repeated template children by field access; quarterNo stays a
 * String with no parsing or range check, and both fields are null when the XML omits them.
 */
package com.zoho.nlp.insights.narration.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SeasonalQuarter implements Cloneable
{
	@XmlAttribute
	private String quarterNo;

	@XmlElement(name = "template")
	private Template template[];
	
	public void setQuarterNo(String quarterNo) {
		this.quarterNo = quarterNo;
	}
	
	public void setTemplate(Template[] template) {
		this.template = template;
	}
	
	public String getQuarterNo() {
		return quarterNo;
	}
	
	public Template[] getTemplate() {
		return template;
	}
}
