package com.zoho.nlp.raz.complexqueries1.visualization.pictorial;

/**
 *
 * - Data needed for showing up of pictorial representation of {@link ComplexQueryData}
 */
public class ComplexQueryPictorialVizData {
}
