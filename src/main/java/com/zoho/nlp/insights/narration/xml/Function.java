/*
 * JAXB reads a type attribute as a plain String and every template child into one Template array;
 * either stays null when missing, and the accessors share the stored references.
 */
package com.zoho.nlp.insights.narration.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Function implements Cloneable
{
	@XmlAttribute
	private String type;
	
	@XmlElement(name = "template")
	private Template template[];
	

	public void setType(String type) {
		this.type = type;
	}

	public void setTemplate(Template[] template) {
		this.template = template;
	}

	public String getType() {
		return type;
	}

	public Template[] getTemplate() {
		return template;
	}
	
}
