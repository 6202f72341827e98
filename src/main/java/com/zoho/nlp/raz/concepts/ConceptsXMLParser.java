package com.zoho.nlp.raz.concepts;

import com.zoho.nlp.util.XMLUtil;

/**
 * Reads the concepts file into its JAXB objects.
 */
public class ConceptsXMLParser {

    public static Concept parseConceptsXML(String file) throws Exception {
        return (Concept) XMLUtil.parseXMLToObject(file, Concept.class);
    }
}
