/*
 * Processor variant that ComplexQueryProcessorFactory builds for CQDynamicQueryDetails input; its
 * constructor hands the details and configuration to the base class, which keeps them for
 * generateComplexQueryData.
 */
package com.zoho.nlp.raz.complexqueries1.processor;

import com.zoho.nlp.raz.complexqueries1.ComplexQueryConfiguration;
import com.zoho.nlp.raz.complexqueries1.extraction.ComplexQueryDetails;
import com.zoho.nlp.raz.complexqueries1.visualization.ComplexQueryData;

public class CQDynamicQueryProcessor extends ComplexQueryProcessor {

	public CQDynamicQueryProcessor(ComplexQueryDetails complexQueryDetails,
			ComplexQueryConfiguration complexQueryConfiguration) {
		super(complexQueryDetails, complexQueryConfiguration);
	}

	@Override
	public ComplexQueryData[] generateComplexQueryData() {
		return null;
	}

}
