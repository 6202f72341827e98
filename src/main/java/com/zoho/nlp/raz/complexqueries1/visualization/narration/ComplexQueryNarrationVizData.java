package com.zoho.nlp.raz.complexqueries1.visualization.narration;

/**
 * Data needed for showing up narration representation of {@link ComplexQueryData}
 */
public class ComplexQueryNarrationVizData {
}
