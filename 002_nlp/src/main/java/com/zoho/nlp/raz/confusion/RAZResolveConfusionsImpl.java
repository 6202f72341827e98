package com.zoho.nlp.raz.confusion;

import com.zoho.nlp.engine.NERInterpretation;
import com.zoho.nlp.ner.NERAdditionalInformation;

import opennlp.tools.util.Span;

/**
 * The last NER step of the RAZ core: drops "other" tags, resolves the column and function
 * confusions of the aggregate recognizer and keeps only the known tags.
 */
public class RAZResolveConfusionsImpl {

	/**
	 * The model spans and the additional information are not used by the confusion rules.
	 */
	public Span[] resolveNERConfusions(String[] tokens, Span[] aggregateNERSpans, Span[] nerSpans, NERAdditionalInformation additionalInformation) {
		NERInterpretation interpretation = new NERInterpretation();
		return interpretation.resolveConfusions(tokens, aggregateNERSpans);
	}
}
