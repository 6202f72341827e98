package com.zoho.nlp.conversation.resources;

import com.zoho.nlp.resource.models.NLPNERModel;

import java.util.Map;

import opennlp.tools.doccat.DoccatModel;

/**
 * The conversation models of one service and language: the NER models and the document
 * categorizer models, each keyed by ConvModelType code.
 */
public class NLPConversationModelsHolder {

    private Map<Integer, NLPNERModel> convNERModels;
    private Map<Integer, DoccatModel> docCatModel;

    public Map<Integer, NLPNERModel> getConvNERModels() {
        return convNERModels;
    }

    public void setConvNERModels(Map<Integer, NLPNERModel> convNERModels) {
        this.convNERModels = convNERModels;
    }

    public Map<Integer, DoccatModel> getDocCatModel() {
        return docCatModel;
    }

    public void setDocCatModel(Map<Integer, DoccatModel> docCatModel) {
        this.docCatModel = docCatModel;
    }
}
