package com.zoho.nlp.raz.pos;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.querydetails.POSDataHolder;

import opennlp.tools.util.Span;

/**
 * POS data of the entities of a RAZ query. POSDataHolder carries no data yet and no caller reads
 * the result, so there are no entities to report.
 */
public class RAZPOSEntitesExtractor {

	public POSDataHolder[] getImportantPOSEntites(String[] tokens, Span[] nerSpanArr, Span[] chunkerSpans, Language queryLanguage) {
		return new POSDataHolder[0];
	}
}
