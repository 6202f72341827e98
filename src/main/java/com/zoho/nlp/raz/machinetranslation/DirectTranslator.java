package com.zoho.nlp.raz.machinetranslation;

import com.zoho.nlp.accentnormalizer.AccentNormalizerUtil;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.dict.MachineTranslationDictionaryHandler;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.util.NLPUtil;

import java.util.Map;

import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.util.Span;

/**
 * Translates the tokens of a query word by word into the dominant language. The machine
 * translation dictionary of a language holds one name finder per default value, whose synonyms
 * are the words of the language; the default value is the translation.
 */
public abstract class DirectTranslator {

    protected final Language inputLanguage;
    private final Map<DictionaryNameFinder, Double> dictionary;
    private final Boolean translationPossible;

    /**
     * Uses the machine translation dictionary of the current service for the language.
     */
    public DirectTranslator(Language inputLanguage) throws NLPException {
        this(inputLanguage, MachineTranslationDictionaryHandler.getMachineTranslationDictionary(NLPUtil.getServiceName(), inputLanguage), Boolean.TRUE);
    }

    public DirectTranslator(Language inputLanguage, Map<DictionaryNameFinder, Double> dictionary, Boolean translationPossible) {
        this.inputLanguage = inputLanguage;
        this.dictionary = dictionary;
        this.translationPossible = translationPossible;
    }

    /**
     * The translation of the token of the span, or null when there is none.
     */
    public abstract String translate(String currToken, Span currSpan) throws NLPException;

    public boolean isTranslationPossible() {
        return Boolean.TRUE.equals(translationPossible);
    }

    /**
     * The default value of the dictionary entry that matches all the words of the token, or null
     * when no entry matches it whole (or there is no dictionary). The dictionary holds its words
     * accent-folded, so the token is folded the same way first ("région" finds "region").
     */
    protected String getDictionaryTranslatedToken(String token) {
        if (dictionary == null || token == null) {
            return null;
        }
        token = AccentNormalizerUtil.normalizeAccents(token.toLowerCase(), inputLanguage, NLPUtil.getServiceName());
        String[] words = token.trim().split("\\s+");
        for (DictionaryNameFinder nameFinder : dictionary.keySet()) {
            for (Span span : nameFinder.find(words)) {
                if (span.getStart() == 0 && span.getEnd() == words.length) {
                    return span.getType();
                }
            }
        }
        return null;
    }
}
