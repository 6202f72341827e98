/*
 * Turns dictionary matches into OpenNLP features for a name finder. initialize loads a map of
 * dictionary finders to weights for the current query language and service. createFeatures passes
 * that map to NERTrainingDictionaryMatcher and tags each token a matched span covers with START,
 * CONTINUE, END or START_END features named by the span type. It caches the per-token lists, so
 * later calls for other indices of the same sentence only read them. Subclasses add their own
 * features through addExtraFeature.
 */
package com.zoho.nlp.translation.translator.criteriadetector.features;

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

public abstract class CustomDictionaryFeature implements AdaptiveFeatureGenerator  {

    private String memory;
    private ArrayList<ArrayList<String>> dictFeaturesArr;
    /**
     * If initialize throws, this keeps its earlier value, which is null before any successful
     * load, because the exception is only logged.
     */
    private HashMap<DictionaryNameFinder, Double> trainingDictionaryMap;
    private static final Logger LOGGER = Logger.getLogger(CustomDictionaryFeature.class.getName());

    public void initialize() {
        try {
            Language language = NLPUtil.getQueryLanguage();
            String serviceName = NLPUtil.getServiceName();
            trainingDictionaryMap = ConstantDictionaryHandler.getConstantDictionary("custom_dictionary", serviceName,
                    language);
        } catch (Exception ex) {
            Logger.getLogger(CustomDictionaryFeature.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void createFeatures(List<String> features, String[] tokens, int index, String[] previousOutcomes) {
        // Builds a fresh merge strategy on each call; the five-argument overload lets a caller
        // supply a different one.
        MergeSpansInterface translationMergeSpanImpl = new TranslationNERMergeSpansImpl();
        createFeatures(features, tokens, index, previousOutcomes, translationMergeSpanImpl);
    }

    public void createFeatures(List<String> features, String[] tokens, int index, String[] previousOutcomes,
            MergeSpansInterface translationMergeSpanImpl) {
        // Tokens joined with single spaces form the cache key. In the check below, a null memory
        // makes the comparison false first, so the size test never reads the still-null list.
        // Sentences that differ only in letter case reuse the cached features.
        String currentSentence = array2String(tokens);
        // Dictionary features are recomputed only when the sentence or its token count changes
        if(currentSentence.equalsIgnoreCase(memory) == Boolean.FALSE || dictFeaturesArr.size() != tokens.length) {
                inititalizeDictionaryFeaturesArr(tokens.length);
            // Stays empty if matching throws, so the failure is logged and every token simply gets
            // no dictionary features.
            Span[] dictCombinedSpanArr = new Span[0];
            try {
                dictCombinedSpanArr = NERTrainingDictionaryMatcher.getDictionaryMatches(
                        trainingDictionaryMap, tokens, translationMergeSpanImpl);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception occured while creating dictionary features for dimension", ex);
            }

            for(Span span: dictCombinedSpanArr) {
                int start = span.getStart();
                int end = span.getEnd();
                String nerType = span.getType();
                // Example: a span of type X with start 2 and end 5 gives token 2 DICT_X_START and
                // DICT_X_START_1, token 3 DICT_X_CONTINUE and DICT_X_CONTINUE_1, and token 4
                // DICT_X_END and DICT_X_END_1; a one-token span gets the START_END pair instead.
                for(int i = start; i < end; i++ ) {
                    // Copying into a set merges features from overlapping spans on the same token
                    // and drops duplicates; the rebuilt list follows the set's iteration order.
                    HashSet<String> currDictFeaturesArr = new HashSet<>(dictFeaturesArr.get(i));
                    if(i == start) {
                        if(i == end - 1) {
                            currDictFeaturesArr.add("DICT_" + nerType + "_START_END");
                            currDictFeaturesArr.add("DICT_" + nerType + "_START_END_1");
                        }
                        else {
                            currDictFeaturesArr.add("DICT_" + nerType + "_START");
                            currDictFeaturesArr.add("DICT_" + nerType + "_START_1");
                        }
                    }
                    else if(i > start && i < end - 1) {
                        currDictFeaturesArr.add("DICT_" + nerType + "_CONTINUE");
                        currDictFeaturesArr.add("DICT_" + nerType + "_CONTINUE_1");
                    }
                    else if(i == end - 1) {
                        currDictFeaturesArr.add("DICT_" + nerType + "_END");
                        currDictFeaturesArr.add("DICT_" + nerType + "_END_1");
                    }
                    dictFeaturesArr.set(i, new ArrayList<>(currDictFeaturesArr));
                }
            }
            memory = currentSentence;
        }
        // Runs on every call, cached or not: first the index's dictionary features are added, then
        // the subclass's extras.
        features.addAll(dictFeaturesArr.get(index));
        addExtraFeature(tokens, index, features);
    }

    @Override
    public void updateAdaptiveData(String[] tokens, String[] outcomes) {
        // No Implementation
    }

    @Override
    public void clearAdaptiveData() {
        // No Implementation
    }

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
        for(int i = 0; i < (size) ; i++) {
            dictFeaturesArr.add(new ArrayList<>());
        }
    }
    
    public abstract void addExtraFeature(String[] tokens, int index, List<String> features);
}
