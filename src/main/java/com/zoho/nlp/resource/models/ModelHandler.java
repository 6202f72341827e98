package com.zoho.nlp.resource.models;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.NLPResourceExceptions;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.util.NLPUtil;

import java.util.Arrays;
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
     * @throws NLPException POS_MODEL_NOT_LOADED when no POS model is loaded for the service and language
     */
    public static POSModel getPOSModel(String serviceName, Language language) throws NLPException {
        NLPModelsHolder holder = languageVsModelsHolder.get(NLPUtil.getModelKey(serviceName, language));
        POSModel posModel = holder == null ? null : MODEL_IMPL.getPOSModel(holder.getPosModel());
        if (posModel == null) {
            throw new NLPException(NLPResourceExceptions.POS_MODEL_NOT_LOADED);
        }
        return posModel;
    }

    public static POSModel getPOSModel() throws NLPException {
        return getPOSModel(getServiceName(NLPUtil.getQueryLanguage()), NLPUtil.getQueryLanguage());
    }

    /**
     * The service of the current request; outside a request (as the narration of insights), the
     * first service whose models for the language are loaded.
     */
    private static String getServiceName(Language language) {
        String serviceName = NLPUtil.getServiceName();
        if (serviceName == null) {
            for (Map.Entry<String, Language[]> serviceLanguages : NLPResourceManager.getNLPResource().getServiceVsSupportedLanguagesMap().entrySet()) {
                if (Arrays.asList(serviceLanguages.getValue()).contains(language) && languageVsModelsHolder.containsKey(NLPUtil.getModelKey(serviceLanguages.getKey(), language))) {
                    return serviceLanguages.getKey();
                }
            }
        }
        return serviceName;
    }

    /**
     * @return the loaded NER models by index, or null when none are loaded for the current request
     */
    public static Map<Integer, NLPNERModel> getNERModel() {
        NLPModelsHolder holder = languageVsModelsHolder.get(NLPUtil.getModelKey(NLPUtil.getServiceName(), NLPUtil.getQueryLanguage()));
        return holder == null ? null : holder.getNerModelMap();
    }
}
