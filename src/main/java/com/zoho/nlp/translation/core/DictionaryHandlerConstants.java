package com.zoho.nlp.translation.core;

public class DictionaryHandlerConstants
{
    /**
     * Dictionary type tag, and the attribute name that gives an entity element's type.
     */
    public static final String REPORTSCORE_DICTIONARY_TYPE = "reportsCore";
    public static final String REPORTSCORE_ENTITY_ELEMENT_TYPE_ATTRIBUTE = "type";

    /**
     * Probability of a span found by a translation synonym dictionary; the same as the default
     * dictionary probability of the interpretation.
     */
    public static final Double TRANSLATION_SYNONYMS_PROB = 0.65;
}
