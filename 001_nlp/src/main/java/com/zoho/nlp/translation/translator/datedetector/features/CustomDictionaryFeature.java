/*
 * Adds dictionary-match features to an OpenNLP feature-generation pipeline. init fetches the
 * custom-dictionary finders from ConstantDictionaryHandler. createFeatures is called once per
 * token; the first time it sees a sentence, it computes start, continue and end labels for every
 * token from the dictionary spans. It caches these in instance fields and serves later tokens of
 * the same sentence from that cache. It also adds a flag to an "and" that follows "between"
 * closely, as in "between march and may".
 */
package com.zoho.nlp.translation.translator.datedetector.features;

import com.zoho.nlp.engine.MergeSpansInterface;
import com.zoho.nlp.engine.TranslationNERMergeSpansImpl;
import com.zoho.nlp.raz.training.NERTrainingDictionaryMatcher;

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

public class CustomDictionaryFeature extends CustomFeatureGenerator
{

    /**
     * Joined text of the sentence whose features are cached in dictFeaturesArr. It is null until
     * the first call, so the first sentence always triggers a computation.
     */
    private String memory;
    /**
     * One list of feature strings for each token position of the cached sentence.
     */
    private ArrayList<ArrayList<String>> dictFeaturesArr;
    private HashMap<DictionaryNameFinder, Double> trainingDictionaryMap;
    private static final Logger LOGGER = Logger.getLogger(CustomDictionaryFeature.class.getName());

    @Override
    public void init(Map<String, String> properties, FeatureGeneratorResourceProvider resourceProvider) throws InvalidFormatException
    {
        /**
         * Initializing/loading the training dictionary map for dictionary feature
         */
        try
        {
            // Any exception from the handler is rethrown as InvalidFormatException, so the feature
            // generator fails to initialize.
            trainingDictionaryMap = ConstantDictionaryHandler.getConstantDictionary(ConstantDictionaryHandler.DICTIONARY_TYPE_CUSTOM_DICTIONARY);
        } catch (Exception ex)
        {
            Logger.getLogger(CustomDictionaryFeature.class.getName()).log(Level.SEVERE, null, ex);
            throw new InvalidFormatException("Could not load the custom dictionary", ex);
        }

    }

    @Override
    public void createFeatures(List<String> features, String[] tokens, int index, String[] previousOutcomes)
    {
        String currentSentence = array2String(tokens);

        // dictionary features are recomputed only when a new sentence is seen
        if (currentSentence.equalsIgnoreCase(memory) == Boolean.FALSE)
        {
            inititalizeDictionaryFeaturesArr(tokens.length);
            MergeSpansInterface mergeSpansImpl = new TranslationNERMergeSpansImpl();
            Span[] dictCombinedSpanArr = new Span[0];
            try
            {
                // A matching failure is logged and leaves the array empty, so this sentence gets
                // no dictionary features while the extra feature below still applies.
                dictCombinedSpanArr = NERTrainingDictionaryMatcher.getDictionaryMatches(trainingDictionaryMap, tokens, mergeSpansImpl);
            } catch (Exception ex)
            {
                LOGGER.log(Level.SEVERE, "Exception occured while creating dictionary features for dimension", ex);
            }
            /**
             * Adding dictionary features for each token based on type of match
             * found
             */
            for (Span span : dictCombinedSpanArr)
            {
                int start = span.getStart();
                int end = span.getEnd();
                String nerType = span.getType();
                // Example: a "month" span from 2 to 5 gives token 2 DICT_month_START, token 3
                // DICT_month_CONTINUE and token 4 DICT_month_END, each with an "_1" twin. A span
                // from 2 to 3 gives token 2 only DICT_month_START_END and its twin.
                for (int i = start; i < end; i++)
                {
                    // Copying into a set merges the features of overlapping spans without
                    // duplicates, though the stored list then follows the set's order, not
                    // insertion order.
                    HashSet<String> currDictFeaturesArr = new HashSet<String>(dictFeaturesArr.get(i));
                    if (i == start)
                    {
                        if (i == end - 1)
                        {
                            currDictFeaturesArr.add("DICT_" + nerType + "_START_END");
                            currDictFeaturesArr.add("DICT_" + nerType + "_START_END_1");
                        } else
                        {
                            currDictFeaturesArr.add("DICT_" + nerType + "_START");
                            currDictFeaturesArr.add("DICT_" + nerType + "_START_1");
                        }
                    } else if (i > start && i < end - 1)
                    {
                        currDictFeaturesArr.add("DICT_" + nerType + "_CONTINUE");
                        currDictFeaturesArr.add("DICT_" + nerType + "_CONTINUE_1");
                    } else if (i == end - 1)
                    {
                        currDictFeaturesArr.add("DICT_" + nerType + "_END");
                        currDictFeaturesArr.add("DICT_" + nerType + "_END_1");
                    }
                    dictFeaturesArr.set(i, new ArrayList<String>(currDictFeaturesArr));

                }

            }
            // Stored only after all spans are processed, so the next token of this sentence reuses
            // the finished array.
            memory = currentSentence;
        }

        // index must be below the token count of the cached sentence.
        features.addAll(dictFeaturesArr.get(index)); // core feature addition
        addExtraFeature(tokens, index, features);
    }

    private static String array2String(String[] tokens)
    {
        StringBuilder builder = new StringBuilder();
        for (String lang : tokens)
        {
            builder.append(lang).append(" ");
        }
        String sentence = builder.toString();
        sentence = sentence.trim();
        return sentence;
    }

    private void inititalizeDictionaryFeaturesArr(int size)
    {
        dictFeaturesArr = new ArrayList<ArrayList<String>>();
        for (int i = 0; i < size; i++)
        {
            dictFeaturesArr.add(new ArrayList<String>());
        }
    }

    private static void addExtraFeature(String[] tokens, int index, List<String> features)
    {
        // Only an exact lower-case "and" triggers the check, and "between" must match exactly too,
        // so "Between" does not count.
        if (tokens[index].equals("and"))
        {
            // Looks back at most five tokens: for index 7 it checks tokens 2 to 6, and for index 3
            // it checks tokens 0 to 2.
            int startIndex = ((index - 5) > 0) ? (index - 5) : 0;
            Boolean hasBetween = Boolean.FALSE;
            for (int i = startIndex; i < index; i++)
            {
                if (tokens[i].equals("between"))
                {
                    hasBetween = Boolean.TRUE;
                    break;
                }
            }

            if (hasBetween)
            {
                features.add("has-between");
                features.add("has-between1");
            }

        }

    }
}
