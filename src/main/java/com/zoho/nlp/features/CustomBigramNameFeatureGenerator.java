/*
 * Adds up to four bigram features for the token at index, pairing it with its previous and next
 * tokens as words and as token classes; a single token adds none.
 */
package com.zoho.nlp.features;

import java.util.List;

import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;

/**
 * Bigram features of the token with its neighbours: the words, and their token classes from
 * {@link CustomTokenClassFeature}.
 */
public class CustomBigramNameFeatureGenerator implements AdaptiveFeatureGenerator {

  @Override
  public void createFeatures(List<String> features, String[] tokens, int index, String[] previousOutcomes) {
    String wordClass = CustomTokenClassFeature.tokenFeature(tokens[index]);
    if (index > 0) {
      // For tokens ["total","sales"] at index 1 this adds "pw,w=total,sales".
      features.add("pw,w=" + tokens[index - 1] + "," + tokens[index]);
      features.add("pwc,wc=" + CustomTokenClassFeature.tokenFeature(tokens[index - 1]) + "," + wordClass);
    }
    // The last token gets no next-word pair.
    if (index + 1 < tokens.length) {
      features.add("w,nw=" + tokens[index] + "," + tokens[index + 1]);
      features.add("wc,nc=" + wordClass + "," + CustomTokenClassFeature.tokenFeature(tokens[index + 1]));
    }
  }
}
