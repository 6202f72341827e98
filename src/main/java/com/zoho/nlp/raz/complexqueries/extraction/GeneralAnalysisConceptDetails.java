package com.zoho.nlp.raz.complexqueries.extraction;

import com.zoho.nlp.raz.complexqueries.Concept;
import com.zoho.nlp.raz.complexqueries.OutputType;

/**
 * A general analysis query's details, with the names of the algorithms asked for (null until set).
 */
public class GeneralAnalysisConceptDetails extends ComplexQueryConceptDetails {

    private String[] algorithms;

    public GeneralAnalysisConceptDetails(Concept concept, OutputType outputType) {
        super(concept, outputType);
    }

    public String[] getAlgorithms() {
        return algorithms;
    }

    public void setAlgorithms(String[] algorithms) {
        this.algorithms = algorithms;
    }
}
