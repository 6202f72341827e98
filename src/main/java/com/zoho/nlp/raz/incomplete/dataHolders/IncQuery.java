/*
 * JAXB-bound pair of query patterns and the templates they share; IncWhiteList unmarshals each
 * incompleteQuery element into one instance and maps every pattern to its templates list.
 */
package com.zoho.nlp.raz.incomplete.dataHolders;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;

public class IncQuery {

    private List<String> patterns;
    private List<IncTemplate> templates;

    public IncQuery() {
    }

    public IncQuery(List<String> patterns,
            List<IncTemplate> templates) {
        this.patterns = patterns;
        this.templates = templates;
    }

    /**
     * Read from a QueryPatterns wrapper holding repeated pattern elements; the no-argument
     * constructor and setters let JAXB fill the fields.
     */
    @XmlElementWrapper(name = IncTemplateConstants.QUERY_PATTERNS_WRAPPER)
    @XmlElement(name = IncTemplateConstants.PATTERN_ELEMENT)
    public List<String> getPatterns() {
        return patterns;
    }

    public void setPatterns(List<String> patterns) {
        this.patterns = patterns;
    }

    @XmlElementWrapper(name = IncTemplateConstants.TEMPLATES_WRAPPER)
    @XmlElements(@XmlElement(name = IncTemplateConstants.TEMPLATE_ELEMENT))
    public List<IncTemplate> getTemplates() {
        return templates;
    }

    public void setTemplates(List<IncTemplate> templates) {
        this.templates = templates;
    }

    
    
}
