package com.zoho.nlp.raz.machinetranslation.reverse;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.TranslatorType;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.machinetranslation.TranslatorFactory;

/**
 * Reverse translation of single entities.
 */
public class ReverseTranslatorUtil {

    /**
     * The entity translated into the language by the configured reverse translator. Without a
     * translator, or without a translation, the entity comes back unchanged.
     */
    public static String translateEntity(String entity, Language language, TranslatorType translatorType) throws NLPException {
        ReverseTranslator reverseTranslator = TranslatorFactory.getInstanceForReverseTranslator(language, translatorType);
        if (reverseTranslator == null) {
            return entity;
        }
        String translatedEntity = reverseTranslator.translate(entity);
        return translatedEntity == null ? entity : translatedEntity;
    }
}
