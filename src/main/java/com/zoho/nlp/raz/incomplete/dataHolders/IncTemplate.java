/*
 * One template entry of an incomplete-query rule, read by JAXB from a template element as its
 * appendAction attribute plus its text content.
 */
package com.zoho.nlp.raz.incomplete.dataHolders;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

public class IncTemplate {

    private String appendAction;
    private String template;

    public IncTemplate() {
    }

    public IncTemplate(String appendAction, String template) {
        this.appendAction = appendAction;
        this.template = template;
    }

    /**
     * IncTemplateConstants defines next and prev as append action values, but the field holds
     * whatever string the XML gives.
     */
    @XmlAttribute(name = IncTemplateConstants.ATTR_APPEND_ACTION)
    public String getAppendAction() {
        return appendAction;
    }

    public void setAppendAction(String appendAction) {
        this.appendAction = appendAction;
    }

    @XmlValue
    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }
}
