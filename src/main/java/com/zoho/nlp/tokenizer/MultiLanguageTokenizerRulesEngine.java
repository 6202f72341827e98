/*
 * Reuses the Latin rules engine unchanged for multi-language input. Its one constructor has the
 * (String, Span[], Language) shape that TokenizerRulesFactory looks up by reflection.
 */
package com.zoho.nlp.tokenizer;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.tokenizer.latin.LatinTokenizerRulesEngine;

import opennlp.tools.util.Span;

public class MultiLanguageTokenizerRulesEngine extends LatinTokenizerRulesEngine {

    public MultiLanguageTokenizerRulesEngine(String sentence, Span[] dictSpans, Language language) {
        super(sentence, dictSpans, language);
    }
}
