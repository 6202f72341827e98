package com.zoho.nlp.raz.dataholder.core;

import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.complexqueries.extraction.ComplexQueryConceptDetails;

/**
 * <code>QDQueryableTrend</code> dataholder represents a trend that the complex query engine answers with a query ("trend of sales over the years"): the complex query concept found for it.
 */
public class QDQueryableTrend extends QDEntityInfo
{
	private ComplexQueryConceptDetails complexQueryConceptDetails;

	public void setComplexQueryConceptDetails(ComplexQueryConceptDetails complexQueryConceptDetails) {
		this.complexQueryConceptDetails = complexQueryConceptDetails;
	}
}
