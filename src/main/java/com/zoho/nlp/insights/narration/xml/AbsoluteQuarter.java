/*
 * JAXB reads every template child into one Template array via field access; with no children the
 * field stays null, and the getter returns the stored array itself.
 */
package com.zoho.nlp.insights.narration.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AbsoluteQuarter {

	@XmlElement(name = "template")
	private Template template[];

	public void setTemplate(Template[] template) {
		this.template = template;
	}
	
	public Template[] getTemplate() {
		return template;
	}
}
