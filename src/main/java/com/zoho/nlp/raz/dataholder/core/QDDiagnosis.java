package com.zoho.nlp.raz.dataholder.core;

import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.complexqueries.extraction.ComplexQueryConceptDetails;

/**
 * <code>QDDiagnosis</code> dataholder represents a diagnosis asked for in the question ("why did sales drop in December"): the complex query concept found for it.
 */
public class QDDiagnosis extends QDEntityInfo
{
	private ComplexQueryConceptDetails complexQueryConceptDetails;

	public void setComplexQueryConceptDetails(ComplexQueryConceptDetails complexQueryConceptDetails) {
		this.complexQueryConceptDetails = complexQueryConceptDetails;
	}
}
