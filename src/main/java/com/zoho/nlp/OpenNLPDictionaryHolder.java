package com.zoho.nlp;

/**
 * An OpenNLP dictionary handed to the deprecated AggregateNamedEntityRecognizer.find overload,
 * which ignores its dictionaries: the dictionary spans come from the data model instead.
 */
public class OpenNLPDictionaryHolder {
}
