/*
 * Mutable holder with no logic of its own: each map is null until its setter runs, and setters
 * store and getters return the given map itself, so changes made through a returned map show up in
 * the holder.
 */
package com.zoho.nlp.resource.models;

import java.util.Map;

import opennlp.tools.chunker.ChunkerModel;
import opennlp.tools.postag.POSModel;

/**
 * The NER, chunker and POS models of one service and language, each keyed by index.
 */
public class NLPModelsHolder {

    private Map<Integer, NLPNERModel> nerModelMap;
    private Map<Integer, ChunkerModel> chunkerModelMap;
    /**
     * Despite its singular name this is a map from index to POS model; ModelHandler passes it to
     * ModelInterface.getPOSModel, which picks the one model to use.
     */
    private Map<Integer, POSModel> posModel;

    public Map<Integer, NLPNERModel> getNerModelMap() {
        return nerModelMap;
    }

    public void setNerModelMap(Map<Integer, NLPNERModel> nerModelMap) {
        this.nerModelMap = nerModelMap;
    }

    public Map<Integer, ChunkerModel> getChunkerModelMap() {
        return chunkerModelMap;
    }

    public void setChunkerModelMap(Map<Integer, ChunkerModel> chunkerModelMap) {
        this.chunkerModelMap = chunkerModelMap;
    }

    public Map<Integer, POSModel> getPosModel() {
        return posModel;
    }

    public void setPosModel(Map<Integer, POSModel> posModel) {
        this.posModel = posModel;
    }
}
