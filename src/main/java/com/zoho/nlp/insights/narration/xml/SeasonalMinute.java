/*
 * JAXB gathers the repeated template children into a single Template array via field access,
 * leaving null when absent; the getter returns the stored array itself.
 */
package com.zoho.nlp.insights.narration.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SeasonalMinute {

	@XmlElement(name = "template")
	private Template template[];

	public void setTemplate(Template[] template) {
		this.template = template;
	}
	
	public Template[] getTemplate() {
		return template;
	}
}
