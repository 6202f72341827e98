package com.zoho.nlp;

public class DictionaryHandlerConstants
{
    /**
     * Dictionary type tag, and the attribute name that gives an entity element's type.
     */
    public static final String REPORTSCORE_DICTIONARY_TYPE = "reportsCore";
    public static final String REPORTSCORE_ENTITY_ELEMENT_TYPE_ATTRIBUTE = "type";
}
