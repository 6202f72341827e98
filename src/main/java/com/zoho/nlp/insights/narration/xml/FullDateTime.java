/*
 * JAXB collects each template child into the Template array by field access; absent children leave
 * it null, and the setter stores the caller's array itself.
 */
package com.zoho.nlp.insights.narration.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class FullDateTime {

	@XmlElement(name = "template")
	private Template template[];

	public void setTemplate(Template[] template) {
		this.template = template;
	}

	public Template[] getTemplate() {
		return template;
	}
}
