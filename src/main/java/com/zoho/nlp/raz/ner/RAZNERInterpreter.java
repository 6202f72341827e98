package com.zoho.nlp.raz.ner;

import com.zoho.nlp.engine.NERInterpretation;
import com.zoho.nlp.ner.NERAdditionalInformation;

import opennlp.tools.util.Span;

/**
 * The NER interpretation of the RAZ core: drops "other" tags, resolves column and function
 * confusions, reinterprets the tags against the dictionary and keeps only the known tags.
 */
public class RAZNERInterpreter extends NERInterpretation {

	/**
	 * The additional information is not used by the interpretation rules.
	 */
	public Span[] interpretNERTags(String[] tokens, Span[] aggregateNERSpans, Span[] dictSpans, Span[] nerSpans, NERAdditionalInformation additionalInformation) {
		return interpretNERTags(tokens, aggregateNERSpans, dictSpans, nerSpans);
	}
}
