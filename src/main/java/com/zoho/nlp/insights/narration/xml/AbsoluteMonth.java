/*
 * JAXB fills the Template array by field access from repeated template children and leaves it null
 * when none appear; the accessors pass that same array by reference.
 */
package com.zoho.nlp.insights.narration.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AbsoluteMonth
{
	@XmlElement(name = "template")
	private Template template[];

	public void setTemplate(Template[] template) {
		this.template = template;
	}
	
	public Template[] getTemplate() {
		return template;
	}
}
