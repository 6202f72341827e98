package com.zoho.nlp.raz.dataholder.core;

import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.complexqueries.extraction.ComplexQueryConceptDetails;

/**
 * <code>QDCoeffOfVar</code> dataholder represents the coefficient of variation of a measure asked for in the question: the complex query concept found for it.
 */
public class QDCoeffOfVar extends QDEntityInfo
{
	private ComplexQueryConceptDetails complexQueryConceptDetails;

	public void setComplexQueryConceptDetails(ComplexQueryConceptDetails complexQueryConceptDetails) {
		this.complexQueryConceptDetails = complexQueryConceptDetails;
	}
}
