package com.zoho.nlp.raz.dataholder.core;

import com.zoho.nlp.computationengine.Finder.CorrelationType;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.raz.complexqueries.extraction.ComplexQueryConceptDetails;

/**
 * <code>QDCorrelation</code> dataholder represents a correlation asked for in the question: the
 * complex query concept found for it and the kind of correlation wanted (null when any).
 */
public class QDCorrelation extends QDEntityInfo
{
	private ComplexQueryConceptDetails complexQueryConceptDetails;
	private CorrelationType correlationType;

	public QDCorrelation()
	{
		super.setEntityType( RAZQDEntityType.CORRELATION );
	}

	public void setComplexQueryConceptDetails(ComplexQueryConceptDetails complexQueryConceptDetails) {
		this.complexQueryConceptDetails = complexQueryConceptDetails;
	}

	public CorrelationType getCorrelationType() {
		return correlationType;
	}

	public void setCorrelationType(CorrelationType correlationType) {
		this.correlationType = correlationType;
	}
}
