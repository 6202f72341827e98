/*
 * Loads OpenNLP name-finder and chunker models and caches them in two static maps, so each key is
 * read from disk once. loadTranslationModels walks the given translation types. For each type it
 * checks translationPropertiesMap for four keys: NER, chunker, dictionary and detector NER. It
 * loads only the ones that are present. getNERModel and getChunkerModel return a cached model,
 * loading it from a path derived from its key on the first request. Every method is synchronized
 * on the class, so the check of a map and the load that follows cannot interleave with another
 * thread.
 */
package com.zoho.nlp.translation.model;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.resource.models.ModelLoader;
import com.zoho.nlp.translation.TranslationEngine.TranslationType;
import com.zoho.nlp.translation.core.DictionaryHandler;
import com.zoho.nlp.translation.translator.string.StringCriteriaPatternHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import opennlp.tools.chunker.ChunkerModel;
import opennlp.tools.namefind.TokenNameFinderModel;

import org.xml.sax.SAXException;

import static com.zoho.nlp.translation.TranslationEngine.basePath;
import static com.zoho.nlp.translation.TranslationEngine.translationPropertiesMap;
import static com.zoho.nlp.translation.model.TranslationModelConstants.DETECTOR_NER;
import static com.zoho.nlp.translation.model.TranslationModelConstants.TRANSLATION_CHUNKER;
import static com.zoho.nlp.translation.model.TranslationModelConstants.TRANSLATION_DICTIONARY;
import static com.zoho.nlp.translation.model.TranslationModelConstants.TRANSLATION_NER;

public class ModelHandler {

    /**
     * Entries are only added, never removed. A key whose load failed has no entry, so a later
     * request tries again.
     */
    private static HashMap<String, TokenNameFinderModel> nerModelMap = new HashMap<>();
    private static HashMap<String, ChunkerModel> chunkerModelMap = new HashMap<>();
    private static final Logger LOGGER = Logger.getLogger(ModelHandler.class.getName());

    /**
     * Any failed load ends the loop and propagates to the caller. Models already cached stay in
     * the maps, and a repeated call skips them because the load methods check the map first.
     */
    public synchronized static void loadTranslationModels(TranslationType[] translationTypes) throws IOException, ParserConfigurationException, SAXException {

        for (TranslationType translationType : translationTypes) {
            String modelPath;
            String modelKey;

            modelKey = TranslationModelUtil.getValue(translationType, TRANSLATION_NER);
            // Each step builds the property key with getValue and resolves its configured value
            // against basePath. It then converts the key into the cache key, which is the form
            // that getNERModel and getChunkerModel receive.
            if (translationPropertiesMap.containsKey(modelKey)) {
                modelPath = TranslationModelUtil.getFullPath(translationPropertiesMap.get(modelKey), basePath);
                modelKey = TranslationModelUtil.getNERModelKey(modelKey);
                ModelHandler.loadNERModel(modelKey, modelPath);
            }

            modelKey = TranslationModelUtil.getValue(translationType, TRANSLATION_CHUNKER);
            if (translationPropertiesMap.containsKey(modelKey)) {
                modelPath = TranslationModelUtil.getFullPath(translationPropertiesMap.get(modelKey), basePath);
                modelKey = TranslationModelUtil.getChunkerModelKey(modelKey);
                ModelHandler.loadChunkerModel(modelKey, modelPath);
            }

            modelKey = TranslationModelUtil.getValue(translationType, TRANSLATION_DICTIONARY);
            if (translationPropertiesMap.containsKey(modelKey)) {
                // String criteria use a patterns file rather than a dictionary. Their handler
                // takes no argument, so neither modelKey nor its property value is passed on for
                // this type.
                if (translationType == TranslationType.STRING_CRITERIA) {
                    StringCriteriaPatternHandler.loadStringCriteriaPatterns();
                } else {
                    // The path is resolved from the property key itself, not from
                    // translationPropertiesMap.get(modelKey).
                    String dictFile = TranslationModelUtil.getPathForProperty(modelKey);
                    DictionaryHandler.loadTranslationDictionary(dictFile, translationType);
                }
            }

            // Detector models share nerModelMap with the translation NER models, so their keys
            // must stay distinct after getNERModelKey. If they match, whichever loads first is
            // kept.
            modelKey = TranslationModelUtil.getValue(translationType, DETECTOR_NER);
            if (translationPropertiesMap.containsKey(modelKey)) {
                modelPath = TranslationModelUtil.getFullPath(translationPropertiesMap.get(modelKey), basePath);
                modelKey = TranslationModelUtil.getNERModelKey(modelKey);
                ModelHandler.loadNERModel(modelKey, modelPath);
            }

        }
    }

    public synchronized static TokenNameFinderModel getNERModel(String nerModelKey) throws IOException {

        // On a cache miss, the path comes from TranslationModelUtil.getPathToNERModel, not from
        // translationPropertiesMap. This lets a caller get a model that loadTranslationModels
        // never loaded.
        if (!nerModelMap.containsKey(nerModelKey)) {
            loadNERModel(nerModelKey, TranslationModelUtil.getPathToNERModel(nerModelKey));
        }

        // If loading threw, the exception has already left the method. So a value returned here
        // comes from a successful load.
        return nerModelMap.get(nerModelKey);
    }

    public synchronized static void loadNERModel(String nerModelKey, String path) throws IOException {
        if (!nerModelMap.containsKey(nerModelKey)) {
            LOGGER.log(Level.INFO, "Loading translation ner model for: {0}", nerModelKey);
            try {
                TokenNameFinderModel nerModel = ModelLoader.loadAndGetNERModel(path);
                nerModelMap.put(nerModelKey, nerModel);
            } catch (NLPException ex) {
                // The loader's NLPException is wrapped in an IOException that names the path, so
                // callers handle one checked type.
                throw new IOException("Unable to load the translation ner model " + path, ex);
            }
        }
    }

    public synchronized static ChunkerModel getChunkerModel(String chunkerModelKey) throws IOException {

        // Same lazy pattern as getNERModel, using getPathToChunkerModel for the path.
        if (!chunkerModelMap.containsKey(chunkerModelKey)) {
            loadChunkerModel(chunkerModelKey, TranslationModelUtil.getPathToChunkerModel(chunkerModelKey));
        }

        return chunkerModelMap.get(chunkerModelKey);
    }

    public synchronized static void loadChunkerModel(String chunkerModelKey, String path) throws IOException {
        if (!chunkerModelMap.containsKey(chunkerModelKey)) {
            LOGGER.log(Level.INFO, "Loading translation chunker model for: {0}", chunkerModelKey);
            try {
                ChunkerModel chunkerModel = ModelLoader.loadAndGetChunkerModel(path);
                chunkerModelMap.put(chunkerModelKey, chunkerModel);
            } catch (NLPException ex) {
                // Like loadNERModel, a failure leaves no map entry, and the cause is kept as the
                // wrapped exception.
                throw new IOException("Unable to load the translation chunker model " + path, ex);
            }
        }
    }
}
