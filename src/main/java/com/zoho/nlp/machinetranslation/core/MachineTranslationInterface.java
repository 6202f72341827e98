package com.zoho.nlp.machinetranslation.core;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.querydetails.Sentence;

import opennlp.tools.util.Span;

/**
 * Translates the details of a query in another language into the dominant language.
 */
public interface MachineTranslationInterface {

    SentenceDetailsHolder translateSentenceDetails(Sentence sentence, Span[] nerSpans, Span[] chunkSpans, Language language);
}
