/*
 * Looks each token up through the parent's getDictionaryTranslatedToken for the constructor's
 * language, leaving the span unused; whatever the lookup returns, null included, goes back to the
 * caller unchanged.
 */
package com.zoho.nlp.raz.machinetranslation.portuguese;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.machinetranslation.DirectTranslator;

import opennlp.tools.util.Span;

public class PortugueseTranslator extends DirectTranslator{

    public PortugueseTranslator(Language language) throws NLPException {
        super(language);
    }

    @Override
    public String translate(String currToken, Span currSpan) throws NLPException {
      return getDictionaryTranslatedToken(currToken);
    }
    
}
