/*
 * Builds the tokenizer that configuration names for a language and service. NLPUtil returns a
 * class name under the TOKENIZER_CLASS property, and that class is loaded and constructed by
 * reflection with the query, dictionary spans and language.
 */
package com.zoho.nlp.tokenizer;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.util.NLPUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class TokenizerRulesFactory {

    private static final Logger LOGGER = Logger.getLogger(TokenizerRulesFactory.class.getName());

    public static Tokenizer getInstance(Language language, String serviceName, String query, Span[] dictSpans) {
        String tokenizerImpl = NLPUtil.getImplClassWithServiceName("TOKENIZER_CLASS", language, serviceName);
        // Null comes back when no class is configured or any reflective step fails. A class that
        // is not a Tokenizer makes the cast throw ClassCastException, which is not caught here.
        if (tokenizerImpl != null) {
            try {
                Class<?> clazz = Class.forName(tokenizerImpl);
                Constructor<?> constructor = clazz.getConstructor(String.class, Span[].class, Language.class);
                return (Tokenizer) constructor.newInstance(query, dictSpans, language);
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
                LOGGER.log(Level.SEVERE, "Exception thrown in class TokenizerRulesFactory ", e);
            }
        }
        return null;
    }
}
