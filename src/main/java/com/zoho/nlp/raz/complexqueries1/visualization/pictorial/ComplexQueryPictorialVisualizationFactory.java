/*
 * Holds one static factory that maps complex query data to a pictorial visualization; as shown it
 * returns null for any argument.
 */
package com.zoho.nlp.raz.complexqueries1.visualization.pictorial;

import com.zoho.nlp.raz.complexqueries1.visualization.ComplexQueryData;

public class ComplexQueryPictorialVisualizationFactory {

    public static ComplexQueryPictorialVisualization getComplexQueryPictorialVisualization(ComplexQueryData complexQueryData) {

        return null;
    }
}
