/*
 * JAXB places each template child into the Template array using field access; with no children the
 * array is null, and setter and getter pass references.
 */
package com.zoho.nlp.insights.narration.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SeasonalWeek {
	

	@XmlElement(name = "template")
	private Template template[];

	public void setTemplate(Template[] template) {
		this.template = template;
	}
	
	public Template[] getTemplate() {
		return template;
	}
}
