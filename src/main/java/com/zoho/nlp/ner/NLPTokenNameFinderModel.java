/*
 * Loads an OpenNLP token name finder model from a file, or takes one already built, and finds
 * entity spans in a token array. getNERSpans needs a model set first by either loadModel. Each
 * call to getNERSpans uses its own new name finder.
 */
package com.zoho.nlp.ner;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.resource.NLPResourceExceptions;
import com.zoho.nlp.resource.models.NLPNERModel;

import java.io.File;
import java.io.IOException;

import opennlp.tools.namefind.NameFinderME;
import opennlp.tools.namefind.TokenNameFinderModel;
import opennlp.tools.util.Span;

/**
 * A plain OpenNLP name finder model.
 */
public class NLPTokenNameFinderModel implements NLPNERModel {

    private TokenNameFinderModel model;

    @Override
    public void loadModel(String pathToFile) throws NLPException {
        try {
            model = new TokenNameFinderModel(new File(pathToFile));
        } catch (IOException ex) {
            // A missing or unreadable file is reported as NER_MODEL_NOT_LOADED, with the
            // IOException as its cause, and any model set earlier stays in place.
            throw new NLPException(NLPResourceExceptions.NER_MODEL_NOT_LOADED, ex);
        }
    }

    @Override
    public void loadModel(TokenNameFinderModel model) {
        // Replaces any model set before and keeps the given object itself.
        this.model = model;
    }

    /**
     * A name finder keeps adaptive data, so each call makes its own.
     */
    @Override
    public Span[] getNERSpans(String[] tokens) {
        return new NameFinderME(model).find(tokens);
    }
}
