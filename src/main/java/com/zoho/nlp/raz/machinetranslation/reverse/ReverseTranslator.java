package com.zoho.nlp.raz.machinetranslation.reverse;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.TranslatorType;
import com.zoho.nlp.machinetranslation.langdetect.Language;

/**
 * Translates an entity of the dominant language back into the query language. The class is named
 * by REVERSE_TRANSLATOR_IMPL_CLASS and built with the language and the kind of entity it
 * translates.
 */
public abstract class ReverseTranslator {

    protected final Language language;
    protected final TranslatorType translatorType;

    public ReverseTranslator(Language language, TranslatorType translatorType) {
        this.language = language;
        this.translatorType = translatorType;
    }

    /**
     * The entity in the query language, or null when there is no translation.
     */
    public abstract String translate(String entity) throws NLPException;
}
