package com.zoho.nlp.machinetranslation;

/**
 * Constant order fixes ordinal() values, so appending new kinds keeps existing ones unchanged.
 */
public enum TranslatorType {
    /**
     * Core entities translation: both btwn db and nlp, and btwn nlp and db
     */
    CORE_ENTITY,
    /**
     * Criteria entities translation: both btwn db and nlp, and btwn nlp and db
     */
    CRITERIA_ENTITY,
    /**
     * NLP connectors translation to AS connectors and vice-versa
     */
    CONNECTOR_ENTITY
}
