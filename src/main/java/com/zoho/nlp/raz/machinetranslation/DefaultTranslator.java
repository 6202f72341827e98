/*
 * Passes every token through untranslated: translate returns its input exactly as given and
 * ignores the span, whatever input language was set at construction.
 */
package com.zoho.nlp.raz.machinetranslation;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;

import opennlp.tools.util.Span;

public class DefaultTranslator extends DirectTranslator {

    public DefaultTranslator(Language inputLanguage) {
        super(inputLanguage,null,Boolean.FALSE);
    }

    @Override
    public String translate(String currToken, Span currSpan) throws NLPException
    {
        return currToken;
    }
}
