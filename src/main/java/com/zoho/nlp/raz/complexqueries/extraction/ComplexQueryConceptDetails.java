package com.zoho.nlp.raz.complexqueries.extraction;

import com.zoho.nlp.raz.complexqueries.ComplexQueryConceptCondition;
import com.zoho.nlp.raz.complexqueries.Concept;
import com.zoho.nlp.raz.complexqueries.OutputType;

/**
 * What was extracted from a complex query: its concept, the form of answer asked for, and the
 * condition it puts on the concept (null until set).
 */
public class ComplexQueryConceptDetails {

    private final Concept concept;

    private final OutputType outputType;

    private ComplexQueryConceptCondition complexQueryConceptCondition;

    public ComplexQueryConceptDetails(Concept concept, OutputType outputType) {
        this.concept = concept;
        this.outputType = outputType;
    }

    public Concept getConcept() {
        return concept;
    }

    public OutputType getOutputType() {
        return outputType;
    }

    public ComplexQueryConceptCondition getComplexQueryConceptCondition() {
        return complexQueryConceptCondition;
    }

    public void setComplexQueryConceptCondition(ComplexQueryConceptCondition complexQueryConceptCondition) {
        this.complexQueryConceptCondition = complexQueryConceptCondition;
    }
}
