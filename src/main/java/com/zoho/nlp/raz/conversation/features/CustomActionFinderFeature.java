/*
 * Adds per-token features for an OpenNLP sequence model: a begin marker at index 0, an end marker
 * at the last index, the sentence's first token, and a marker when the current token is in a fixed
 * pronoun list.
 */
package com.zoho.nlp.raz.conversation.features;

import java.util.Arrays;
import java.util.List;

import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;

public class CustomActionFinderFeature implements AdaptiveFeatureGenerator {

    private static final String[] PRONOUNS = {"he", "him", "himself", "his", "she", "herself", "her", "hers", "it", "itself", "its", "they", "their", "them", "themselves", "theirs", "this", "these", "that", "those"};

    @Override
    public void createFeatures(List<String> features, String[] tokens, int index, String[] previousOutcomes) {

        // index 0 means start of the sentence
        if (index == 0) {
            features.add("S=begin");
        }
        // Every position gets the first token as a feature, not only index 0. Pronoun matching is
        // case-sensitive, so "It" does not match.
        features.add("start:" + tokens[0]);

        if (Arrays.asList(PRONOUNS).contains(tokens[index]))
            features.add("pronoun:");

        if (index == tokens.length - 1) {
            features.add("S=end");
        }

    }
}
