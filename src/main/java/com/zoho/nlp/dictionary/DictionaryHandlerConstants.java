package com.zoho.nlp.dictionary;

public class DictionaryHandlerConstants
{
    /**
     * Probability of a span found by a synonym dictionary of DictionaryHandler; the same as that of
     * the translation synonym dictionaries (translation.core.DictionaryHandlerConstants).
     */
    public static final Double SYNONYMS_PROB = 0.65;
}
