/*
 * Builds dictionary-match features for a token-level name finder, marking each token by its
 * position inside a matched span. The first createFeatures call for a sentence gathers spans for
 * it and fills one feature list per token. Later calls for the same sentence only read that cache.
 * In training mode the spans come from matching tokens against the dictionaries loaded in init.
 * Otherwise they come from the thread-local dictionary holder's dictionary and autosuggest spans,
 * with conflicts removed. init must run first, since it sets the mode and the span source.
 */
package com.zoho.nlp.translation.translator.stringcriteriadetector.features;

import com.zoho.nlp.DictionaryHolder;
import com.zoho.nlp.engine.AggregateNamedEntityRecognizer;
import com.zoho.nlp.engine.Annotation;
import com.zoho.nlp.engine.AnnotationType;
import com.zoho.nlp.engine.MergeSpansInterface;
import com.zoho.nlp.engine.ResolveConfusions;
import com.zoho.nlp.engine.ResolveConfusionsForCustomDictionaryFeature;
import com.zoho.nlp.engine.TranslationNERMergeSpansImpl;
import com.zoho.nlp.raz.training.NERTrainingDictionaryMatcher;
import com.zoho.nlp.threadlocal.RAZThreadLocal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.Span;
import opennlp.tools.util.featuregen.CustomFeatureGenerator;
import opennlp.tools.util.featuregen.FeatureGeneratorResourceProvider;

public class StringCriteriaDetectorDictionaryFeature extends CustomFeatureGenerator {

    /**
     * Sentence whose features are cached in dictFeaturesArr, compared case-insensitively; init
     * sets it to empty.
     */
    private String memory;
    private static final String CONFLICT_ENTRY = "_conflict";
    private Boolean isTraining;
    private HashMap<DictionaryNameFinder, Double> trainingDictionaryMap;
    private DictionaryHolder dictionaryHolder;
    /**
     * Feature list per token position, rebuilt whenever a new sentence arrives; its size equals
     * that sentence's token count.
     */
    private ArrayList<ArrayList<String>> dictFeaturesArr;
    private static final Logger LOGGER = Logger.getLogger(StringCriteriaDetectorDictionaryFeature.class.getName());

    @Override
    public void createFeatures(List<String> features, String[] tokens, int index, String[] previousOutcomes) {
        LOGGER.log(Level.FINE, "Adding Dictionary features");
        String currentSentence = array2String(tokens);
        // The tagger calls this once per token index, so the spans are computed only once per
        // sentence and reused for every index after that.
        if (currentSentence.equalsIgnoreCase(memory) == false) {
            inititalizeDictionaryFeaturesArr(tokens.length);
            AggregateNamedEntityRecognizer agNER = new AggregateNamedEntityRecognizer();
            ResolveConfusions resolveConfusionsImpl = new ResolveConfusionsForCustomDictionaryFeature();
            MergeSpansInterface mergeSpansImpl = new TranslationNERMergeSpansImpl();

            // Stays empty if either branch throws, so that sentence gets no dictionary features.
            Span[] dictCombinedSpanArr = new Span[0];
            if (isTraining) {
                // For training
                try {
                    dictCombinedSpanArr = NERTrainingDictionaryMatcher.getDictionaryMatches(trainingDictionaryMap, tokens, mergeSpansImpl);
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "Exception occured while creating dictionary features for dimension", ex);
                }

            } else {
                // For Prediction
                try {
                    Span[] dictionarySpanArr = dictionaryHolder.getDictionarySpanArr();
                    // Autosuggest spans typed "other" are dropped before merging; dictionary spans
                    // are kept as they are.
                    Span[] autosuggestSpanArr = removeOtherTags(dictionaryHolder.getAutoSugestSpanArr());

                    ArrayList<Annotation> allAnnotations = new ArrayList<Annotation>();
                    allAnnotations.addAll(agNER.SpanToAnnotation(dictionarySpanArr, AnnotationType.NER));
                    allAnnotations.addAll(agNER.SpanToAnnotation(autosuggestSpanArr, AnnotationType.AUTOSUGGEST));
                    agNER.removeConflicts(allAnnotations);
                    dictCombinedSpanArr = agNER.annotationToSpanArr(allAnnotations);
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "Exception occured while creating dictionary features for measure", ex);
                }
            }

            // Both the training and prediction paths pass through the same confusion resolution
            // before features are assigned.
            dictCombinedSpanArr = resolveConfusionsImpl.resolveNERConfusions(tokens, dictCombinedSpanArr);
            for (Span span : dictCombinedSpanArr) {
                int start = span.getStart();
                int end = span.getEnd();
                String category = span.getType();
                // Example: a span with start 1 and end 4 marks token 1 START, token 2 CONTINUE and
                // token 3 END, while a span with start 2 and end 3 marks token 2 START_END.
                for (int i = start; i < end; i++) {
                    // The set removes duplicates, so two overlapping spans that give a token the
                    // same marker add it only once.
                    HashSet<String> currDictFeaturesArr = new HashSet(dictFeaturesArr.get(i));
                    if (i == start) {
                        if (i == end - 1) {
                            currDictFeaturesArr.add("DICT_META_START_END");
                        } else {
                            currDictFeaturesArr.add("DICT_META_START");
                        }
                    } else if (i > start && i < end - 1) {
                        currDictFeaturesArr.add("DICT_META_CONTINUE");
                    } else if (i == end - 1) {
                        currDictFeaturesArr.add("DICT_META_END");
                    }
                    dictFeaturesArr.set(i, new ArrayList(currDictFeaturesArr));
                }

            }
            memory = currentSentence;
        }
        // Reads the cached list for this index, which must be below the cached sentence's token
        // count.
        addFeatures(features, index, tokens, previousOutcomes);
    }

    private void addFeatures(List<String> features, int index, String[] tokens, String[] previousOutcomes) {
        ArrayList<String> dictFeatures = dictFeaturesArr.get(index);
        if (dictFeatures.size()>0){
        for (String feature : dictFeatures) {
            features.add(feature);
        }
        }
    }

    private void inititalizeDictionaryFeaturesArr(int size) {
        dictFeaturesArr = new ArrayList();
        for (int i = 0; i < size; i++) {
            dictFeaturesArr.add(new ArrayList());
        }
    }

    /**
     * Joins the tokens with single spaces and trims the result, so ["Show","sales"] becomes "Show
     * sales"; this string is the cache key.
     */
    private static String array2String(String[] tokens) {
        StringBuilder builder = new StringBuilder();
        for (String token : tokens) {
            builder.append(token).append(" ");
        }
        String sentence = builder.toString();
        sentence = sentence.trim();
        return sentence;
    }

    /**
     * A null input gives an empty array, and only spans whose type is exactly "other" are removed.
     */
    public Span[] removeOtherTags(Span[] nerSpanArr) {
        ArrayList<Span> nerSpanList = new ArrayList<Span>();
        if (nerSpanArr != null) {
            for (Span span : nerSpanArr) {
                String type = span.getType();
                if (!type.equals("other")) {
                    nerSpanList.add(span);
                }
            }
        }
        return nerSpanList.toArray(new Span[nerSpanList.size()]);
    }

    @Override
    public void init(Map<String, String> properties, FeatureGeneratorResourceProvider resourceProvider) throws InvalidFormatException {

        LOGGER.log(Level.FINE, "StringDetectorDictionaryFeature.initialize");

        memory = "";
        isTraining = false;

        // The holder comes from the calling thread, so init must run on the thread that set it up.
        DictionaryHolder tempDictionaryHolder = RAZThreadLocal.getDictionaryHolder();
        Boolean trainingMode = tempDictionaryHolder.getTrainingMode();
        if (trainingMode != null && trainingMode) {
            isTraining = true;
            try {
                LOGGER.log(Level.INFO, "Loading Meta Dictionaries for Training");
                // If loading throws, the error is logged and the training map stays unset.
                trainingDictionaryMap = StringCriteriaDetectorDictionaryHandler.getNERDictionary();
            } catch (Exception ex) {
                Logger.getLogger(StringCriteriaDetectorDictionaryFeature.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            try {
                LOGGER.log(Level.FINE, "Initializing features dictionaries for user DB");
                dictionaryHolder = tempDictionaryHolder;
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Exception in reading dictionary data");
            }
        }
    }

    @Override
    public void updateAdaptiveData(String[] tokens, String[] outcomes) {
    }

    @Override
    public void clearAdaptiveData() {
    }
}
