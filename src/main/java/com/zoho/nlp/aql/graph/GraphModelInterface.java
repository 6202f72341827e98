package com.zoho.nlp.aql.graph;

/**
 * A graph model of the data model, supplied by the host through the property
 * NLP_GRAPHMODEL_CLASS.
 */
public interface GraphModelInterface {
}
