/*
 * JAXB binds the type attribute and repeated subcategory children straight into fields; accessors
 * store and return those same objects, so callers share the SubCategory array.
 */
package com.zoho.nlp.insights.narration.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Category implements Cloneable
{
	@XmlAttribute
	private String type;    
   
    /**
     * Each child named subcategory sits directly under this element, with no wrapper; null when
     * none appear.
     */
    @XmlElement(name = "subcategory")
    private SubCategory subCategory[];

	public void setType(String type) {
		this.type = type;
	}

	public void setSubCategory(SubCategory[] subCategory) {
		this.subCategory = subCategory;
	}
	
	public String getType() {
		return type;
	}

	public SubCategory[] getSubCategory() {
		return subCategory;
	}
	
}
