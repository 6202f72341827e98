/*
 * Maps a template XML element through JAXB, binding fields directly: lang, value and info come
 * from attributes and metaSets from a nested element.
 */
package com.zoho.nlp.insights.narration.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Template implements Cloneable{

	@XmlAttribute
	private String lang;
	
	@XmlAttribute
	private String value;
	
	@XmlAttribute
	private Boolean info = false;
	
	@XmlElement(name="metaSets")
	private MetaSets metaSets;
	
	public void setLang(String lang) {
		this.lang = lang;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * parseBoolean gives true only for "true" in any letter case, and false for null or any other
	 * text.
	 */
	public void setInfo(String info) {
		this.info = Boolean.parseBoolean(info);
	}
	
	public void setMetaSets(MetaSets metaSets) {
		this.metaSets = metaSets;
	}
	
	public String getLang() {
		return lang;
	}
	
	public String getValue() {
		return value;
	}
	
	public Boolean getInfo() {
		return info;
	}
	
	public MetaSets getMetaSets() {
		return metaSets;
	}
}
