package com.zoho.nlp.raz.complexqueries1.visualization.pictorial;

/**
 *
 * - To get pictorial representation of {@link ComplexQueryData}
 */
public interface ComplexQueryPictorialVisualization {
    /**
     * Holds the structured data behind the pictorial form.
     */
    public ComplexQueryPictorialVizData getPictorialData();
}
