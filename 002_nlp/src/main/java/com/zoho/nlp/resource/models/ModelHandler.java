package com.zoho.nlp.resource.models;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.util.NLPUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import opennlp.tools.postag.POSModel;

/**
 * The models ModelLoader has loaded, one holder per service and language (NLPUtil.getModelKey).
 * The getters without a service use the service and language of the current request.
 */
public class ModelHandler {

    public static final Map<String, NLPModelsHolder> languageVsModelsHolder = new ConcurrentHashMap<>();

    private static final ModelInterface MODEL_IMPL = new NLPModelImpl();

    /**
     * @return null when no POS model is loaded for the service and language
     */
    public static POSModel getPOSModel(String serviceName, Language language) {
        NLPModelsHolder holder = languageVsModelsHolder.get(NLPUtil.getModelKey(serviceName, language));
        return holder == null ? null : MODEL_IMPL.getPOSModel(holder.getPosModel());
    }

    public static POSModel getPOSModel() {
        return getPOSModel(NLPUtil.getServiceName(), NLPUtil.getQueryLanguage());
    }

    /**
     * @return the loaded NER models by index, or null when none are loaded for the current request
     */
    public static Map<Integer, NLPNERModel> getNERModel() {
        NLPModelsHolder holder = languageVsModelsHolder.get(NLPUtil.getModelKey(NLPUtil.getServiceName(), NLPUtil.getQueryLanguage()));
        return holder == null ? null : holder.getNerModelMap();
    }
}
