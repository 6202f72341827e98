/*
 * Holds one static factory that maps complex query data to a narration visualization; as shown it
 * returns null for any argument.
 */
package com.zoho.nlp.raz.complexqueries1.visualization.narration;

import com.zoho.nlp.raz.complexqueries1.visualization.ComplexQueryData;

public class ComplexQueryNarrationVisualizationFactory {

    public static ComplexQueryNarrationVisualization getComplexQueryNarrationVisualization(ComplexQueryData complexQueryData) {

        return null;
    }
}
