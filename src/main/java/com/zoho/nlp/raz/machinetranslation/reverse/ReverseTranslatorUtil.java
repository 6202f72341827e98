package com.zoho.nlp.raz.machinetranslation.reverse;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.TranslatorType;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.machinetranslation.TranslatorFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reverse translation of single entities.
 */
public class ReverseTranslatorUtil {

    private static final Logger LOGGER = Logger.getLogger(ReverseTranslatorUtil.class.getName());

    /**
     * The entity translated into the language by the configured reverse translator. Without a
     * translator, without a translation, or when the translator fails (logged), the entity comes
     * back unchanged.
     */
    public static String translateEntity(String entity, Language language, TranslatorType translatorType) {
        try {
            ReverseTranslator reverseTranslator = TranslatorFactory.getInstanceForReverseTranslator(language, translatorType);
            if (reverseTranslator == null) {
                return entity;
            }
            String translatedEntity = reverseTranslator.translate(entity);
            return translatedEntity == null ? entity : translatedEntity;
        } catch (NLPException e) {
            LOGGER.log(Level.SEVERE, "Exception while reverse translating " + entity, e);
            return entity;
        }
    }
}
