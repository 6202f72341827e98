/*
 * Emits word-class and word features for each token, using CustomTokenClassFeature to classify it.
 * The constructor resets that class's training flag and token-class map through its static
 * setters. initialize then switches them to training mode with a loaded map only when the
 * thread-local dictionary holder reports training and date-detector training is enabled.
 * initialize must therefore follow construction, or the reset would undo it.
 */
package com.zoho.nlp.translation.translator.criteriadetector.features;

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
     * lowercase selects lowercased word features that skip number classes;
     * generateWordAndClassFeature adds a combined feature of the lowercased word and its class.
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
        if (lowercase) {
            // In lowercase mode, tokens of class num, 2d or 4d contribute only their class and not
            // the word; for example, a token classed 4d yields just wc=4d when the combined
            // feature is off.
            if (!wordClass.equals("num") && !wordClass.equals("2d") && !wordClass.equals("4d")) {
                features.add("w=" + StringUtil.toLowerCase(tokens[index]));
            }
        } else {
            features.add("w=" + tokens[index]);
        }
    }

    @Override
    public void updateAdaptiveData(String[] tokens, String[] outcomes) {

    }

    @Override
    public void clearAdaptiveData() {

    }

    public void initialize() {
        Boolean isTraining = Boolean.FALSE;
        HashMap<String, String> tokenClassFeaturesMap = null;
        // The holder is looked up per thread, so the mode reflects the thread that creates the
        // generator; a missing or differently typed attribute leaves the non-training defaults.
        Object threadLocalDictionaryHolder = NLPThreadLocal.getAttribute("NLP_THREADLOCAL_DICTIONARY_HOLDER");
        if (threadLocalDictionaryHolder != null && threadLocalDictionaryHolder instanceof DictionaryHolder) {
            Boolean trainingMode = ((DictionaryHolder) threadLocalDictionaryHolder).getTrainingMode();
            if (trainingMode != null && trainingMode && TranslationModelConstants.isDateDetectorTraining) {
                isTraining = Boolean.TRUE;
                tokenClassFeaturesMap = new HashMap<>();
                tokenClassFeaturesMap = TokenClassLoader.getTokenClassFeatureMap();
            }

        }
        CustomTokenClassFeature.setIsTraining(isTraining);
        CustomTokenClassFeature.setTokenClassFeaturesMap(tokenClassFeaturesMap);
    }

}
