package com.zoho.nlp.raz.dataholder.core;

import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.complexqueries.extraction.ComplexQueryConceptDetails;

/**
 * <code>QDOutlier</code> dataholder represents an outlier search asked for in the question ("outliers in sales by region"): the complex query concept found for it.
 */
public class QDOutlier extends QDEntityInfo
{
	private ComplexQueryConceptDetails complexQueryConceptDetails;

	public void setComplexQueryConceptDetails(ComplexQueryConceptDetails complexQueryConceptDetails) {
		this.complexQueryConceptDetails = complexQueryConceptDetails;
	}
}
