/*
 * Adds a word-class feature, wc= followed by the class StringPattern assigns to the target token,
 * for each token it is asked about.
 */
package com.zoho.nlp.translation.translator.date.features;

import java.util.List;

import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;

public class TokenClassFeatureGenerator implements AdaptiveFeatureGenerator {

				@Override
				public void createFeatures(List<String> features, String[] tokens, int targetIndex, String[] preds) {

								String targetToken = tokens[targetIndex];
								String preivousWord = null;
								String nextWord = null;
								String wordClassFeature = null;
								String wordClassWithTokensFeature = null;
								// A null class from StringPattern adds no feature for that token.
								String stringPattern = StringPattern.getTokenClass(targetToken);

								new StringBuilder();
								// Neighbours are read only when they exist: index 0 has no
								// previous word and the last index has no next word, so the array
								// is never indexed out of range.
								if (targetIndex > 0) {
												preivousWord = tokens[targetIndex - 1];
								}
								if (targetIndex < tokens.length - 1) {
												nextWord = tokens[targetIndex + 1];
								}
								if (stringPattern != null) {
												features.add("wc=" + stringPattern);
								}
								if (preivousWord != null && wordClassFeature != null) {
												features.add(wordClassFeature + "&pw=" + preivousWord);
								}

								if (nextWord != null && wordClassFeature != null) {
												features.add(wordClassFeature + "&nw=" + nextWord);
								}
								if (wordClassWithTokensFeature != null) {
												features.add(wordClassWithTokensFeature);
								}
				}

				@Override
				public void updateAdaptiveData(String[] tokens, String[] outcomes) {
				}

				@Override
				public void clearAdaptiveData() {
				}
}
