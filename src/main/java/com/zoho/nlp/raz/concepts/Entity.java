/*
 * JAXB binding for one entity element: its type attribute names the concept, matched against
 * lowercase ConceptType names, and each keywordGroup child holds the keywords of one language.
 */
package com.zoho.nlp.raz.concepts;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Entity {
    
    @XmlAttribute
    private String type;
    @XmlElement(name="keywordGroup")
    private KeywordGroup[] keywordGroups;
    
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

    /**
     * The getter name is singular but it returns the whole array; with field access JAXB does not
     * go through it.
     */
    public KeywordGroup[] getKeywordGroup() {
        return keywordGroups;
    }
    
    public void setKeywordGroup(KeywordGroup[] keywordGroups) {
        this.keywordGroups = keywordGroups;
    }
}
