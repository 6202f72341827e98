package com.zoho.nlp.raz.concepts;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The root element of the concepts file: one entity child per concept.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Concept {

    @XmlElement(name="entity")
    private Entity[] entities;

    public Entity[] getEntities() {
        return entities;
    }
}
