/*
 * Emits per-token features for the name finder: a token class ("wc="), an optional lowercased
 * word-and-class pair ("w&c="), and a word feature ("w="). The token class comes from the static
 * StringCriteriaDetectorTokenClassFeature, whose training flag and map are reset by the
 * constructor and set by init. In training mode init passes it the map from
 * StringCriteriaDetectorTokenClassLoader. Otherwise it passes false and a null map.
 */
package com.zoho.nlp.translation.translator.stringcriteriadetector.features;

import com.zoho.nlp.DictionaryHolder;
import com.zoho.nlp.threadlocal.RAZThreadLocal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.StringUtil;
import opennlp.tools.util.featuregen.CustomFeatureGenerator;
import opennlp.tools.util.featuregen.FeatureGeneratorResourceProvider;

/**
 * string_criteria_detector : features
 *
 */
public class StringCriteriaDetectorTokenFeature extends CustomFeatureGenerator {

    private static final String WORD_PREFIX = "w";
    private boolean lowercase;
    private static final String TOKEN_CLASS_PREFIX = "wc";
    private static final String TOKEN_AND_CLASS_PREFIX = "w&c";
    private boolean generateWordAndClassFeature;
    private static final Logger LOGGER = Logger.getLogger(StringCriteriaDetectorTokenFeature.class.getName());

    /**
     * Initializes the current instance without the word and class feature and
     * with lower cased word features.
     */
    public StringCriteriaDetectorTokenFeature() {
        this(false, true);
    }

    /**
     * Initializes the {@link StringCriteriaDetectorTokenFeature}.
     *
     * @param generateWordAndClassFeature if {@code true}, a combined word and
     * class feature is added
     * @param lowercase if {@code true}, the word feature will be lower cased
     */
    public StringCriteriaDetectorTokenFeature(boolean generateWordAndClassFeature, boolean lowercase) {
        this.lowercase = lowercase;
        this.generateWordAndClassFeature = generateWordAndClassFeature;
        // Clears the shared static state so that an instance built without init acts in
        // non-training mode.
        StringCriteriaDetectorTokenClassFeature.setIsTraining(Boolean.FALSE);
        StringCriteriaDetectorTokenClassFeature.setTokenClassFeaturesMap(null);
    }

    @Override
    public void createFeatures(List<String> features, String[] tokens, int index, String[] preds) {

        String wordClass = StringCriteriaDetectorTokenClassFeature.tokenFeature(tokens[index]);
        features.add("wc=" + wordClass);
        if (generateWordAndClassFeature) {
            features.add("w&c=" + StringUtil.toLowerCase(tokens[index]) + "," + wordClass);
        }
        if (lowercase) {
            // With lowercasing on, tokens classed num, 2d or 4d produce no word feature. For
            // example, a token classed 4d yields only "wc=4d", so its exact digits do not become
            // features.
            if (!((wordClass.equals("num")) || (wordClass.equals("2d")) || (wordClass.equals("4d")))) {
                features.add("w=" + StringUtil.toLowerCase(tokens[index]));
            }
        } else {
            // Without lowercasing, the raw token is always added, numeric classes included.
            features.add("w=" + tokens[index]);
        }
    }

    @Override
    public void updateAdaptiveData(String[] tokens, String[] outcomes) {

    }

    @Override
    public void clearAdaptiveData() {

    }

    @Override
    public void init(Map<String, String> map, FeatureGeneratorResourceProvider fgrp) throws InvalidFormatException {
        // Defaults to non-training with a null map; these values are written to the shared static
        // class even when the thread-local holder has no training mode set.
        Boolean isTraining = false;
        HashMap<String, String> tokenClassFeaturesMap = null;
        DictionaryHolder threadLocalDictionaryHolder = RAZThreadLocal.getDictionaryHolder();
        Boolean trainingMode = threadLocalDictionaryHolder.getTrainingMode();
        if (trainingMode != null && trainingMode) {
            isTraining = true;
            tokenClassFeaturesMap = new HashMap<>();
            tokenClassFeaturesMap = StringCriteriaDetectorTokenClassLoader.getTokenClassFeatureMap();
        }
        StringCriteriaDetectorTokenClassFeature.setIsTraining(isTraining);
        StringCriteriaDetectorTokenClassFeature.setTokenClassFeaturesMap(tokenClassFeaturesMap);
    }
}
