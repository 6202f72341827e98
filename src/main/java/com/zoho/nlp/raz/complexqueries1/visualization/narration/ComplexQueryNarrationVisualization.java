/*
 * Declares the narration view of complex query data: a plain string, an HTML form and the backing
 * data object.
 */
package com.zoho.nlp.raz.complexqueries1.visualization.narration;

/**
 *
 * - Get narrative representation of {@link ComplexQueryData}
 */
public interface ComplexQueryNarrationVisualization {
    public String getNarrationString();
    public String getNarrationHTML();
    public ComplexQueryNarrationVizData getNarrationData();
}
