package com.zoho.nlp.raz.conversation.features;

import java.util.List;

import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;

/**
 * Sentence features of the task entities model: the sentence's first word, the start and end of
 * the sentence, and whether the token is a {{...}} placeholder (with its key).
 */
public class TaskEntitiesExtractionFeature implements AdaptiveFeatureGenerator {

    @Override
    public void createFeatures(List<String> features, String[] tokens, int index, String[] previousOutcomes) {
        if (index == 0) {
            features.add("S=begin");
        }
        features.add("start:" + tokens[0].toLowerCase());
        if (!FeatureGeneratorUtil.isTokenAllowed(tokens[index])) {
            features.add("entity:" + FeatureGeneratorUtil.getRefinedToken(FeatureGeneratorUtil.getKey(tokens[index])));
        }
        if (index == tokens.length - 1) {
            features.add("S=end");
        }
    }
}
