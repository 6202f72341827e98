/*
 * Chooses the processor subclass from the runtime type of the query details: static details get
 * CQStaticQueryProcessor and dynamic details get CQDynamicQueryProcessor.
 */
package com.zoho.nlp.raz.complexqueries1.processor;

import com.zoho.nlp.raz.complexqueries1.ComplexQueryConfiguration;
import com.zoho.nlp.raz.complexqueries1.extraction.CQDynamicQueryDetails;
import com.zoho.nlp.raz.complexqueries1.extraction.CQStaticQueryDetails;
import com.zoho.nlp.raz.complexqueries1.extraction.ComplexQueryDetails;

public class ComplexQueryProcessorFactory {

	public static ComplexQueryProcessor getQueryProcessor(ComplexQueryDetails complexQueryDetails,
			ComplexQueryConfiguration complexQueryConfiguration) {
		// Stays null when the details are null or of any other ComplexQueryDetails type, so
		// callers receive null rather than an exception.
		ComplexQueryProcessor queryProcessor = null;
		if (complexQueryDetails instanceof CQStaticQueryDetails) {
			queryProcessor = new CQStaticQueryProcessor(complexQueryDetails, complexQueryConfiguration);
		} else if (complexQueryDetails instanceof CQDynamicQueryDetails) {
			queryProcessor = new CQDynamicQueryProcessor(complexQueryDetails, complexQueryConfiguration);
		}
		return queryProcessor;
	}

}
