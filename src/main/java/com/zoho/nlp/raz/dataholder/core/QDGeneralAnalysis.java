package com.zoho.nlp.raz.dataholder.core;

import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.complexqueries.extraction.ComplexQueryConceptDetails;

/**
 * <code>QDGeneralAnalysis</code> dataholder represents a general analysis asked for in the
 * question ("analyse sales"): the complex query concept found for it (with the algorithms to run)
 * and whether a date dimension must be added for them.
 */
public class QDGeneralAnalysis extends QDEntityInfo
{
	private ComplexQueryConceptDetails complexQueryConceptDetails;
	private boolean isAdditionalDateDimRequired;

	public void setComplexQueryConceptDetails(ComplexQueryConceptDetails complexQueryConceptDetails) {
		this.complexQueryConceptDetails = complexQueryConceptDetails;
	}

	public void setAdditionalDateDimRequired(boolean isAdditionalDateDimRequired) {
		this.isAdditionalDateDimRequired = isAdditionalDateDimRequired;
	}
}
