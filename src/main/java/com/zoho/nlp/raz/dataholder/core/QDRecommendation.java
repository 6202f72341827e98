/*
 * Holds a recommendation entity from a parsed query. The constructor fixes the type to
 * RECOMMENDATION and sets id, tokens and span on the base entity; complex-query concept details
 * can be attached afterwards through the setter.
 */
package com.zoho.nlp.raz.dataholder.core;

import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.raz.complexqueries.extraction.ComplexQueryConceptDetails;

import opennlp.tools.util.Span;

/**
 * <code>QDRecommendation</code> dataholder represents a recommendation specific container for
 * query details information.
 *
 */
public class QDRecommendation extends QDEntityInfo
{
	
	/**
	 * Package-private and set by no constructor, so it stays null until
	 * setComplexQueryConceptDetails is called.
	 */
	ComplexQueryConceptDetails complexQueryConceptDetails;
	
	public QDRecommendation()
    {
        // Builds an entity whose id, tokens and span are all null.
        this( null, null, null  );
    }
	
	
	public QDRecommendation( Integer id, String[] tokensArr, Span nerSpan )
    {
        super.setTokens( tokensArr );
        super.setSpan( nerSpan );
        super.setId( id );
        super.setEntityType( RAZQDEntityType.RECOMMENDATION );        
    }	

	public ComplexQueryConceptDetails getComplexQueryConceptDetails() {
		return complexQueryConceptDetails;
	}

	public void setComplexQueryConceptDetails(ComplexQueryConceptDetails complexQueryConceptDetails) {
		this.complexQueryConceptDetails = complexQueryConceptDetails;
	}

}
