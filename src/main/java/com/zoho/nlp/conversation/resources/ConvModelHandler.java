/*
 * Keeps conversation NER models and document-categorization models per service-and-language key,
 * with each key mapping to one holder that carries both model maps. Each loader reads its loader
 * properties, builds a fresh map through ModelLoader and stores it in the key's holder, creating
 * the holder only when none exists, so loading one kind keeps the other. Getters load a kind when
 * its holder or map is missing. reloadModels drops every holder, and loadConversationModels loads
 * both kinds plus the chit-chat entries for a language.
 */
package com.zoho.nlp.conversation.resources;

import com.zoho.nlp.conversation.chitchat.ChitChatAPI;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.models.LoaderPropertiesUtil;
import com.zoho.nlp.resource.models.ModelLoader;
import com.zoho.nlp.resource.models.ModelLoaderProperties;
import com.zoho.nlp.resource.models.NLPNERModel;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.util.NLPUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;

import opennlp.tools.doccat.DoccatModel;

import org.xml.sax.SAXException;

/**
 * A worker class to store and load the conversation models.
 *
 * The conversation models are kept in a {@link Map}, keyed by the model key
 * built from the service name and the language. Models are loaded through
 * {@link ModelLoader} on demand when they are first requested.
 */
public class ConvModelHandler {

    private static final Logger LOGGER = Logger.getLogger(ConvModelHandler.class.getName());

    /**
     * volatile so the empty map installed by reloadModels is visible to other threads without
     * taking the class lock.
     */
    private static volatile Map<String, NLPConversationModelsHolder> languageVsConversationModelsHolder = new ConcurrentHashMap<>();

    public static  Boolean reloadModels() {
        // Swapping in a new map rather than clearing the old one keeps maps already returned by
        // the getters usable; every key is loaded again on its next request. Always returns true.
        languageVsConversationModelsHolder = new ConcurrentHashMap<>();
        LOGGER.log(Level.WARNING, "ConvModelHandler. All Conversation models have been set to null. They will be loaded " + "on demand");
        return true;
    }

    /**
     * Holds the same class lock as the two loaders, which Java lets the thread re-enter. Model
     * loading failures are logged inside the loaders, but a chit-chat loading failure propagates
     * to the caller.
     */
    public static synchronized void loadConversationModels(String serviceName, Language language) throws IOException, JAXBException, SAXException, NLPException {
        loadConvNERModel(serviceName, language);
        loadConvDoccatModel(serviceName, language);
        ChitChatAPI.loadChitChats(serviceName, language);
    }

    public static synchronized void loadConvNERModel(String serviceName, Language language) throws NLPException {
        // When loading is disabled for this key nothing changes, and the getter returns whatever
        // NER map the holder already had, possibly null.
        ModelLoaderProperties modelLoaderProperties = LoaderPropertiesUtil.getModelLoaderProperties("CONV_NER_MODELS", serviceName, language);
        if (modelLoaderProperties.isLoadingEnabled()) {
            try {
                NLPTracer.startMethodAction("Conversation NER Model Loader", new StringTrace("Conversation NER Model Loading for language: " + language + " from " + modelLoaderProperties));
                LOGGER.log(Level.WARNING, "Loading conversation ner models for language: {0}", language);
                // Filled completely before it goes into the holder, so a reader never sees a
                // half-loaded map.
                Map<Integer, NLPNERModel> nerModelsMap = new HashMap<Integer, NLPNERModel>();
                ModelLoader.loadNERModels(nerModelsMap, modelLoaderProperties);
                String modelKey = NLPUtil.getModelKey(serviceName, language);
                NLPConversationModelsHolder modelHolder = languageVsConversationModelsHolder.get(modelKey);
                // Reusing the holder keeps the doccat models already loaded for the same key.
                if (modelHolder == null) {
                    modelHolder = new NLPConversationModelsHolder();
                }
                modelHolder.setConvNERModels(nerModelsMap);
                languageVsConversationModelsHolder.put(modelKey, modelHolder);
                NLPTracer.endMethodAction("Conversation NER Model Loader", new StringTrace(modelLoaderProperties.toString()));
            } catch (NLPException ex) {
                Logger.getLogger(ConvModelHandler.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    public static synchronized void loadConvDoccatModel(String serviceName, Language language) throws NLPException {
        // Same flow as the NER loader, under the CONV_DOCCAT_MODELS properties.
        ModelLoaderProperties modelLoaderProperties = LoaderPropertiesUtil.getModelLoaderProperties("CONV_DOCCAT_MODELS", serviceName, language);
        if (modelLoaderProperties.isLoadingEnabled()) {
            try {
                NLPTracer.startMethodAction("Conversation Input Detector Model Loader", new StringTrace("Conversation Input Detector Model for language: " + language));
                LOGGER.log(Level.WARNING, "Loading Conversation Input Detector model for language: {0}", language);
                Map<Integer, DoccatModel> doccatModelsPath = new HashMap<Integer, DoccatModel>();
                ModelLoader.loadDoccatModels(doccatModelsPath, modelLoaderProperties);
                String modelKey = NLPUtil.getModelKey(serviceName, language);

                NLPConversationModelsHolder modelHolder = languageVsConversationModelsHolder.get(modelKey);
                if (modelHolder == null) {
                    modelHolder = new NLPConversationModelsHolder();
                }
                // Only the doccat map is replaced; the holder's NER map stays.
                modelHolder.setDocCatModel(doccatModelsPath);
                languageVsConversationModelsHolder.put(modelKey, modelHolder);
                NLPTracer.endMethodAction("Conversation Input Detector Model Loader", new StringTrace(modelLoaderProperties.toString()));
            } catch (NLPException ex) {
                Logger.getLogger(ConvModelHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     *
     * @return the conversation NER models for the current service and query language
     *
     */
    public static Map<Integer, NLPNERModel> getConversationNERModel() throws IOException, NLPException {

        // Both the language and the service name come from NLPUtil.
        Language language = NLPUtil.getQueryLanguage();
        String serviceName = NLPUtil.getServiceName();
        return getConversationNERModel(serviceName, language);
    }

    public static Map<Integer, NLPNERModel> getConversationNERModel(Language language) throws IOException, NLPException {

        String serviceName = NLPUtil.getServiceName();
        return getConversationNERModel(serviceName, language);
    }

    /**
     * Loads the NER models when no holder exists for the key or its holder (made by the doccat
     * loader) has none yet. Null when no NER models are named.
     */
    public static Map<Integer, NLPNERModel> getConversationNERModel(String serviceName, Language language) throws IOException, NLPException {
        String modelKey = NLPUtil.getModelKey(serviceName, language);
        NLPConversationModelsHolder modelHolder = null;
        // Each use re-reads the volatile field, so a reload between containsKey and get yields
        // null here, which the check below treats as not loaded.
        if (languageVsConversationModelsHolder != null && languageVsConversationModelsHolder.containsKey(modelKey)) {
            modelHolder = languageVsConversationModelsHolder.get(modelKey);
        }
        // A holder made by the doccat loader may lack NER models, so both cases load. This getter
        // is not synchronized, so two first calls can both load and the later put wins.
        if (modelHolder == null || modelHolder.getConvNERModels() == null) {
            loadConvNERModel(serviceName, language);
            // Re-read after loading; still null when loading is disabled and no doccat holder
            // exists for the key.
            modelHolder = languageVsConversationModelsHolder.get(modelKey);
        }
        return modelHolder == null ? null : modelHolder.getConvNERModels();
    }

    /**
     *
     * @return the conversation doccat models for the current service and query language
     *
     */
    public static Map<Integer, DoccatModel> getConvDoccatModels() throws IOException, NLPException {
        Language language = NLPUtil.getQueryLanguage();
        String serviceName = NLPUtil.getServiceName();
        return getConvDoccatModels(serviceName, language);
    }

    public static Map<Integer, DoccatModel> getConvDoccatModels(Language language) throws IOException, NLPException {
        String serviceName = NLPUtil.getServiceName();

        return getConvDoccatModels(serviceName, language);
    }

    /**
     * Mirrors the NER getter: loads the doccat models when the holder has none yet.
     */
    public static Map<Integer, DoccatModel> getConvDoccatModels(String serviceName, Language language) throws IOException, NLPException {
        NLPConversationModelsHolder modelHolder = null;
        String modelKey = NLPUtil.getModelKey(serviceName, language);
        if (languageVsConversationModelsHolder != null && languageVsConversationModelsHolder.containsKey(modelKey)) {
            modelHolder = languageVsConversationModelsHolder.get(modelKey);
        }
        // Loads when the holder is missing or has no doccat map yet, e.g. one created by the NER
        // loader; a disabled or failed load leaves the map null, so the next call tries again.
        if (modelHolder == null || modelHolder.getDocCatModel() == null) {
            loadConvDoccatModel(serviceName, language);
            modelHolder = languageVsConversationModelsHolder.get(modelKey);
        }
        return modelHolder == null ? null : modelHolder.getDocCatModel();
    }
}
