package com.zoho.nlp.raz.dataholder.core;

import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.complexqueries.extraction.ComplexQueryConceptDetails;

/**
 * <code>QDQueryableForecast</code> dataholder represents a forecast that the complex query engine answers with a query ("forecast sales for next year"): the complex query concept found for it.
 */
public class QDQueryableForecast extends QDEntityInfo
{
	private ComplexQueryConceptDetails complexQueryConceptDetails;

	public void setComplexQueryConceptDetails(ComplexQueryConceptDetails complexQueryConceptDetails) {
		this.complexQueryConceptDetails = complexQueryConceptDetails;
	}
}
