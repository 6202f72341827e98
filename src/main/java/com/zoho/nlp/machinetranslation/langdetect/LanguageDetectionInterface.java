package com.zoho.nlp.machinetranslation.langdetect;

/**
 * Detects the language of a user query.
 */
public interface LanguageDetectionInterface {

    Language detectLanguage(String inputQuery);
}
