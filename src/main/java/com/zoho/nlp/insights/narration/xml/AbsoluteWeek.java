package com.zoho.nlp.insights.narration.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Filled by field from repeated <template> children. When none are present the array is left null.
 * The type attribute names the display form (AbsoluteWeekDisplayType) the templates are for.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AbsoluteWeek {

	@XmlAttribute
	private String type;

	@XmlElement(name = "template")
	private Template template[];

	public String getType() {
		return type;
	}

	public void setTemplate(Template[] template) {
		this.template = template;
	}
	
	public Template[] getTemplate() {
		return template;
	}
}
