/*
 * Every template child is bound into the Template array by JAXB field access; the field is null if
 * none occur, and the setter keeps the given array.
 */
package com.zoho.nlp.insights.narration.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SeasonalHour {

	@XmlElement(name = "template")
	private Template template[];

	public void setTemplate(Template[] template) {
		this.template = template;
	}
	
	public Template[] getTemplate() {
		return template;
	}
}
