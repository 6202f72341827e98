/*
 * Element and attribute names shared by the JAXB annotations, giving the XML layout root,
 * incompleteQuery, QueryPatterns with pattern, and templates with template.
 */
package com.zoho.nlp.raz.incomplete.dataHolders;

public class IncTemplateConstants {

    public static final String ROOT_ELEMENT = "root";
    public static final String INCOMPLETE_QUERY_ELEMENT = "incompleteQuery";
    public static final String QUERY_PATTERNS_WRAPPER = "QueryPatterns",
            PATTERN_ELEMENT = "pattern",
            TEMPLATES_WRAPPER = "templates",
            TEMPLATE_ELEMENT ="template";
    
    public static final String ATTR_APPEND_ACTION = "appendAction";
    public static final String APPEND_ACTION_NEXT = "next", APPEND_ACTION_PREVIOUS = "prev";
    
}
