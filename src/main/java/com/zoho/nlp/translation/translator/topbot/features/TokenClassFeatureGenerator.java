/*
 * Produces OpenNLP context features from the token class of the target token and its neighbours,
 * as returned by StringPattern.getTokenClass. The generator keeps no state, so both adaptive hooks
 * do nothing.
 */
package com.zoho.nlp.translation.translator.topbot.features;

import com.zoho.nlp.translation.translator.date.features.StringPattern;

import java.util.List;

import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;

public class TokenClassFeatureGenerator implements AdaptiveFeatureGenerator {

    public void createFeatures(List<String> features, String[] tokens, int targetIndex, final String[] preds) {
        String targetToken = tokens[targetIndex];
        String preivousWordClassFeature = null;
        String nextWordClassFeature = null;
        // A null class for the target token means no feature at all is emitted for this position,
        // including the neighbour pairs.
        String wordClassFeature = StringPattern.getTokenClass(targetToken);
        if (targetIndex > 0) {
            preivousWordClassFeature = tokens[targetIndex - 1];
            preivousWordClassFeature = StringPattern.getTokenClass(preivousWordClassFeature);
        }
        if (targetIndex < tokens.length - 1) {
            nextWordClassFeature = tokens[targetIndex + 1];
            nextWordClassFeature = StringPattern.getTokenClass(nextWordClassFeature);
        }
        if (wordClassFeature != null) {
            features.add("wc=" + wordClassFeature);
        }
        // Neighbour classes appear only paired with the target class. A target class X after a
        // token of class Y gives "X&pw=Y"; at index 0 there is no previous token, so this pair is
        // skipped.
        if (preivousWordClassFeature != null && wordClassFeature != null) {
            features.add(wordClassFeature + "&pw=" + preivousWordClassFeature);
        }
        if (nextWordClassFeature != null && wordClassFeature != null) {
            features.add(wordClassFeature + "&nw=" + nextWordClassFeature);
        }
    }

    public void updateAdaptiveData(String[] tokens, String[] outcomes) {
    }

    public void clearAdaptiveData() {

    }

}
