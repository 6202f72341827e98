package com.zoho.nlp.resource.models;

import java.util.Map;

import opennlp.tools.chunker.ChunkerModel;
import opennlp.tools.namefind.TokenNameFinderModel;
import opennlp.tools.postag.POSModel;

/**
 * Picks the model to use out of the models loaded for one property, keyed by index.
 */
public interface ModelInterface {

    public TokenNameFinderModel getNERModel(Map<Integer, TokenNameFinderModel> indexVSTokenNameFinderModel);

    public ChunkerModel getChunkerModel(Map<Integer, ChunkerModel> indexVSChunkerModel);

    public POSModel getPOSModel(Map<Integer, POSModel> indexVSPOSModel);

    public TokenNameFinderModel getConvNERModel(Map<Integer, TokenNameFinderModel> indexVSConvNERModel);
}
