/*
 * Extraction details for a diagnosis concept, adding a direction fixed at construction and a
 * focused key that is filled in later.
 */
package com.zoho.nlp.raz.complexqueries.extraction;

import com.zoho.nlp.raz.complexqueries.Concept;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.Direction;
import com.zoho.nlp.raz.complexqueries.OutputType;

public class DiagnosisConceptDetails extends ComplexQueryConceptDetails {

    /**
     * Package-private with no setter, so only the constructor or code in this package can change
     * it.
     */
    Direction direction;
    /**
     * Null until setFocussedKeyInf is called.
     */
    String focussedKeyInf;

    public DiagnosisConceptDetails(Concept concept, Direction direction, OutputType outputType) {
        super(concept, outputType);
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }

    public String getFocussedKeyInf() {
        return focussedKeyInf;
    }

    public void setFocussedKeyInf(String focussedKeyInf) {
        this.focussedKeyInf = focussedKeyInf;
    }
}
