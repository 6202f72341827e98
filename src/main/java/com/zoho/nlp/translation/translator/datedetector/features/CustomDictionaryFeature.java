/*
 * Base feature generator that turns "custom_dictionary" matches into per-token start, continue and
 * end tags for OpenNLP name finding. Dictionary spans are computed once per sentence and held in
 * memory and dictFeaturesArr, so the per-index createFeatures calls for one sentence reuse that
 * result. initialize must run first to load the dictionary map. Subclasses append their own
 * features through addExtraFeature after the dictionary tags.
 */
package com.zoho.nlp.translation.translator.datedetector.features;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.engine.MergeSpansInterface;
import com.zoho.nlp.engine.TranslationNERMergeSpansImpl;
import com.zoho.nlp.training.NERTrainingDictionaryMatcher;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.util.Span;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;

/**
 * This abstract class customises the DictionaryFeatureGenerator class in Open
 * NLP to accept feature generators like BiGram.
 */
public abstract class CustomDictionaryFeature implements AdaptiveFeatureGenerator {

    /**
     * Last sentence processed, space-joined and trimmed; null until the first call.
     */
    private String memory;
    /**
     * One feature list per token of the remembered sentence, indexed by token position.
     */
    private ArrayList<ArrayList<String>> dictFeaturesArr;
    private HashMap<DictionaryNameFinder, Double> trainingDictionaryMap;
    private static final Logger LOGGER = Logger.getLogger(CustomDictionaryFeature.class.getName());

    public void initialize() {

        try {

            Language language = NLPUtil.getQueryLanguage();
            String serviceName = NLPUtil.getServiceName();

            // If loading fails the error is only logged, and the map keeps its previous value,
            // which is null on a fresh instance.
            trainingDictionaryMap = ConstantDictionaryHandler.getConstantDictionary("custom_dictionary", serviceName, language);

        } catch (Exception ex) {
            Logger.getLogger(CustomDictionaryFeature.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    @Override
    public void updateAdaptiveData(String[] tokens, String[] outcomes) {
    }

    @Override
    public void clearAdaptiveData() {
    }

    /**
     * The form OpenNLP calls builds a new TranslationNERMergeSpansImpl on every invocation, even
     * when cached features are reused.
     */
    @Override
    public void createFeatures(List<String> features, String[] tokens, int index, String[] previousOutcomes) {
        MergeSpansInterface translationMergeSpanImpl = new TranslationNERMergeSpansImpl();
        createFeatures(features, tokens, index, previousOutcomes, translationMergeSpanImpl);
    }

    public void createFeatures(List<String> features, String[] tokens, int index, String[] previousOutcomes, MergeSpansInterface translationMergeSpanImpl) {

        String currentSentence = array2String(tokens);

        // Features are recomputed when the sentence differs ignoring case or the token count
        // changed. On the first call memory is null, so equalsIgnoreCase is false and the
        // still-null dictFeaturesArr is never reached.
        if (currentSentence.equalsIgnoreCase(memory) == Boolean.FALSE || dictFeaturesArr.size() != tokens.length) {
            inititalizeDictionaryFeaturesArr(tokens.length);

            Span[] dictCombinedSpanArr = new Span[0];

            try {
                // A matcher failure is logged and leaves an empty span set, so no token gets
                // dictionary tags, yet the sentence is still remembered.
                dictCombinedSpanArr = NERTrainingDictionaryMatcher.getDictionaryMatches(trainingDictionaryMap, tokens, translationMergeSpanImpl);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception occured while creating dictionary features for dimension", ex);
            }

            for (Span span : dictCombinedSpanArr) {

                int start = span.getStart();
                int end = span.getEnd();
                String nerType = span.getType();

                // For a span of type date with start 2 and end 5, token 2 gets DICT_date_START and
                // DICT_date_START_1, token 3 the CONTINUE pair and token 4 the END pair. A
                // one-token span gets the START_END pair.
                for (int i = start; i < end; i++) {

                    // Copying into a set lets overlapping spans add tags to the same token without
                    // duplicates; the list order afterwards follows the set, not insertion.
                    HashSet<String> currDictFeaturesArr = new HashSet<>(dictFeaturesArr.get(i));

                    if (i == start) {

                        if (i == end - 1) {
                            currDictFeaturesArr.add("DICT_" + nerType + "_START_END");
                            currDictFeaturesArr.add("DICT_" + nerType + "_START_END_1");
                        } else {
                            currDictFeaturesArr.add("DICT_" + nerType + "_START");
                            currDictFeaturesArr.add("DICT_" + nerType + "_START_1");
                        }
                    } else if ((i > start) && (i < end - 1)) {
                        currDictFeaturesArr.add("DICT_" + nerType + "_CONTINUE");
                        currDictFeaturesArr.add("DICT_" + nerType + "_CONTINUE_1");
                    } else if (i == end - 1) {
                        currDictFeaturesArr.add("DICT_" + nerType + "_END");
                        currDictFeaturesArr.add("DICT_" + nerType + "_END_1");
                    }

                    dictFeaturesArr.set(i, new ArrayList<>(currDictFeaturesArr));
                }
            }

            memory = currentSentence;
        }

        // Only the current index's cached tags are emitted, followed by the subclass's extra
        // features.
        features.addAll(dictFeaturesArr.get(index));
        addExtraFeature(tokens, index, features);
    }

    /**
     * Hook for subclass features at one token, called after the dictionary tags on every
     * createFeatures call.
     */
    public abstract void addExtraFeature(String[] tokens, int index, List<String> features);

    private static String array2String(String[] tokens) {

        StringBuilder builder = new StringBuilder();

        for (String token : tokens) {
            builder.append(token).append(" ");
        }

        String sentence = builder.toString();
        sentence = sentence.trim();
        return sentence;
    }

    private void inititalizeDictionaryFeaturesArr(int size) {

        dictFeaturesArr = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            dictFeaturesArr.add(new ArrayList());
        }

    }

}
