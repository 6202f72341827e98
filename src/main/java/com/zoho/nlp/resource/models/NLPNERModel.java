package com.zoho.nlp.resource.models;

import com.zoho.nlp.exception.NLPException;

import opennlp.tools.namefind.TokenNameFinderModel;
import opennlp.tools.util.Span;

/**
 * A NER model as the loaders hold it: read from a file or given an OpenNLP model, then asked for
 * the spans of a token array.
 */
public interface NLPNERModel {

    public void loadModel(String pathToFile) throws NLPException;

    public void loadModel(TokenNameFinderModel model) throws NLPException;

    public Span[] getNERSpans(String[] tokens);
}
