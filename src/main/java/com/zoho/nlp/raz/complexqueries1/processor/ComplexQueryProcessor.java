/*
 * Base type for processors that turn extracted query details plus a configuration into an array of
 * ComplexQueryData. The factory picks the concrete subclass, and subclasses read the two protected
 * fields when they generate data.
 */
package com.zoho.nlp.raz.complexqueries1.processor;

import com.zoho.nlp.raz.complexqueries1.ComplexQueryConfiguration;
import com.zoho.nlp.raz.complexqueries1.extraction.ComplexQueryDetails;
import com.zoho.nlp.raz.complexqueries1.visualization.ComplexQueryData;

public abstract class ComplexQueryProcessor {

	protected final ComplexQueryDetails complexQueryDetails;
	protected final ComplexQueryConfiguration complexQueryConfiguration;

	public ComplexQueryProcessor(ComplexQueryDetails complexQueryDetails,
			ComplexQueryConfiguration complexQueryConfiguration) {
		this.complexQueryDetails = complexQueryDetails;
		this.complexQueryConfiguration = complexQueryConfiguration;
	}

	public abstract ComplexQueryData[] generateComplexQueryData() throws Exception;

}
