package com.zoho.nlp.raz.conversation.features;

import java.util.List;

import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;

/**
 * Token features of the task entities model: the token, in lower case with a {{...}} placeholder
 * reduced to its name, and the same for the tokens before and after it.
 */
public class TaskTokenFeatureGenerator implements AdaptiveFeatureGenerator {

    @Override
    public void createFeatures(List<String> features, String[] tokens, int index, String[] previousOutcomes) {
        features.add("w=" + getToken(tokens[index]));
        if (index > 0) {
            features.add("pw=" + getToken(tokens[index - 1]));
        }
        if (index < tokens.length - 1) {
            features.add("nw=" + getToken(tokens[index + 1]));
        }
    }

    private static String getToken(String token) {
        return FeatureGeneratorUtil.getRefinedToken(token).toLowerCase();
    }
}
