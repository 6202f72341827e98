/*
 * Binds a type attribute and a list of templates; unlike Category's subcategory children, these
 * template children must sit inside a templates wrapper.
 */
package com.zoho.nlp.insights.narration.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SubCategory implements Cloneable
{
	@XmlAttribute
	private String  type;    
   
	/**
	 * Expects templates wrapping template children; template elements placed directly under
	 * subcategory are not bound to this field.
	 */
	@XmlElementWrapper(name = "templates")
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
