/*
 * Extracts document-level features for the OpenNLP document categorizer. It first adds the first
 * word, prefixed "start_end:" when the text is a single word and "start:" when it is longer. It
 * then adds one "pronoun" feature for each word found in a fixed pronoun list, where matching is
 * case-sensitive. An empty array gives an empty collection.
 */
package com.zoho.nlp.raz.conversation.features;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import opennlp.tools.doccat.FeatureGenerator;

public class CustomStartWordFeatureGenerator implements FeatureGenerator {

    @Override
    public Collection<String> extractFeatures(String[] text, Map<String, Object> extraInformation) {

        List<String> features = new ArrayList<>();

        if ((text.length > 0) && (text.length == 1)) {
            features.add("start_end:" + text[0]); // add new feature as 'start_end:'
        } else if (text.length > 1) {
            features.add("start:" + text[0]); // add new feature as 'start:'
        }

        changeAllPronouns(text, features);

        return features;
    }

    private void changeAllPronouns(String[] text, List<String> features) {
        String[] pronouns = {"he", "him", "himself", "his", "she", "herself", "her", "hers", "it", "itself", "its", "they", "their", "them", "themselves", "theirs", "this", "these", "that", "those"};
        // Repeated pronouns add repeated entries; for example, "this and that" yields two
        // "pronoun" features.
        for (String word : text) {
            if (Arrays.asList(pronouns).contains(word))
                features.add("pronoun");
        }
    }
}
