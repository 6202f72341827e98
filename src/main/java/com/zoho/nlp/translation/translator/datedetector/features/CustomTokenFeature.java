/*
 * Token-level feature generator that emits, for each token, a word-class feature, an optional
 * combined word-and-class feature and a word feature, taking the class from
 * CustomTokenClassFeature. initialize switches that classifier into training mode with a
 * token-class map only when the thread-local dictionary holder is in training mode and
 * date-detector training is on. Otherwise it resets the classifier to non-training with no map.
 */
package com.zoho.nlp.translation.translator.datedetector.features;

import com.zoho.nlp.DictionaryHolder;
import com.zoho.nlp.features.CustomTokenClassFeature;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.translation.model.TranslationModelConstants;
import com.zoho.nlp.translation.translator.numericdetector.features.TokenClassLoader;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import opennlp.tools.util.StringUtil;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;

/**
 * This class customises TokenFeatureGenerator class in Open NLP. It generates
 * features of NER (i.e) word, word class or word, word class.
 */
public class CustomTokenFeature implements AdaptiveFeatureGenerator {

    private static final String WORD_PREFIX = "w";
    private boolean lowercase;
    private static final String TOKEN_CLASS_PREFIX = "wc";
    private static final String TOKEN_AND_CLASS_PREFIX = "w&c";
    private boolean generateWordAndClassFeature;
    private static final Logger LOGGER = Logger.getLogger(CustomTokenFeature.class.getName());

    public CustomTokenFeature() {
        this(false, true);
    }

    /**
     * The constructor resets CustomTokenClassFeature to non-training with no map through its
     * static setters, so initialize must follow for training mode to take effect.
     */
    public CustomTokenFeature(boolean generateWordAndClassFeature, boolean lowercase) {
        this.lowercase = lowercase;
        this.generateWordAndClassFeature = generateWordAndClassFeature;
        CustomTokenClassFeature.setIsTraining(Boolean.FALSE);
        CustomTokenClassFeature.setTokenClassFeaturesMap(null);
    }

    @Override
    public void createFeatures(List<String> features, String[] tokens, int index, String[] preds) {
        String wordClass = CustomTokenClassFeature.tokenFeature(tokens[index]);
        features.add(TOKEN_CLASS_PREFIX + "=" + wordClass);

        if (generateWordAndClassFeature) {
            features.add(TOKEN_AND_CLASS_PREFIX + "=" + StringUtil.toLowerCase(tokens[index]) + "," + wordClass);
        }

        // adds the token with the prefix
        if (lowercase) {
            // With lowercasing on, tokens classed num, 2d or 4d contribute only their class
            // feature; a token classed 4d yields wc=4d and no w= feature.
            if (!wordClass.equals("num") && !wordClass.equals("2d") && !wordClass.equals("4d")) {
                features.add(WORD_PREFIX + "=" + StringUtil.toLowerCase(tokens[index]));
            }
        } else {
            // Without lowercasing, the word feature keeps its original case and is added for every
            // class.
            features.add(WORD_PREFIX + "=" + tokens[index]);
        }
    }

    public void initialize() {
        Boolean isTraining = Boolean.FALSE;
        HashMap<String, String> tokenClassFeaturesMap = null;

        Object threadLocalDictionaryHolder = NLPThreadLocal.getAttribute("NLP_THREADLOCAL_DICTIONARY_HOLDER");

        if (threadLocalDictionaryHolder != null && threadLocalDictionaryHolder instanceof DictionaryHolder) {
            Boolean trainingMode = ((DictionaryHolder) threadLocalDictionaryHolder).getTrainingMode();

            // Both the holder's flag and TranslationModelConstants.isDateDetectorTraining must be
            // true; a null or non-DictionaryHolder attribute leaves the defaults.
            if (trainingMode != null && trainingMode == true && TranslationModelConstants.isDateDetectorTraining == true) {
                isTraining = Boolean.TRUE;
                tokenClassFeaturesMap = new HashMap<>();
                tokenClassFeaturesMap = TokenClassLoader.getTokenClassFeatureMap();
            }
        }

        // These setters run unconditionally, so a later initialize outside training clears any
        // training state set earlier.
        CustomTokenClassFeature.setIsTraining(isTraining);
        CustomTokenClassFeature.setTokenClassFeaturesMap(tokenClassFeaturesMap);
    }

    @Override
    public void updateAdaptiveData(String[] tokens, String[] outcomes) {
    }

    @Override
    public void clearAdaptiveData() {
    }

}
