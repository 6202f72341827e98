package com.zoho.nlp.engine;

/**
 * Where a span came from; decides which of two overlapping spans is kept.
 */
public enum AnnotationType {
    NER, DICTIONARY, AUTOSUGGEST
}
