package com.zoho.nlp.raz.complexqueries.extraction;

import com.zoho.nlp.raz.complexqueries.ComplexQueryConceptCondition;
import com.zoho.nlp.raz.complexqueries.Concept;
import com.zoho.nlp.raz.complexqueries.OutputType;

/**
 * A forecast query's details: the condition, which holds the period to forecast, is given at once.
 */
public class ForecastConceptDetails extends ComplexQueryConceptDetails {

    public ForecastConceptDetails(Concept concept, OutputType outputType, ComplexQueryConceptCondition complexQueryConceptCondition) {
        super(concept, outputType);
        setComplexQueryConceptCondition(complexQueryConceptCondition);
    }
}
