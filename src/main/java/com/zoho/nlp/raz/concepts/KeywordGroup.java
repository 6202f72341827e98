/*
 * JAXB binding for one keywordGroup element: a language attribute whose code is turned into a
 * Language, and repeated keyword elements that are stored as a list under that language.
 */
package com.zoho.nlp.raz.concepts;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class KeywordGroup {
    
    @XmlAttribute
    private String language;
    @XmlElement(name="keyword")
    private String[] keyword;
    
    
    
    public String getLanguage() {
        return language;
    }
    public String[] getKeyword() {
        return keyword;
    }



    public void setLanguage(String language) {
        this.language = language;
    }

    public void setKeyword(String[] key) {
        keyword = key;
    }

}
