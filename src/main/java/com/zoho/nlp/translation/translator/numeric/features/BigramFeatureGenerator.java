/*
 * Adds bigram features of token classes for one token: the previous token's class paired with its
 * own class, and its own class paired with the next token's class, each only when both classes are
 * non-null.
 */
package com.zoho.nlp.translation.translator.numeric.features;

import com.zoho.nlp.translation.translator.date.features.StringPattern;

import java.util.List;

import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;

public class BigramFeatureGenerator implements AdaptiveFeatureGenerator {

	@Override
	public void createFeatures(List<String> features, String[] tokens, int index, String[] preds) {

		String wc = StringPattern.getTokenClass(tokens[index]);
		//feature with prev word class
		if (index > 0) {
			String pwc = StringPattern.getTokenClass(tokens[index - 1]);
			if (wc != null && pwc != null)
				features.add("pwc,wc=" + pwc + "," + wc );
		}

		//feature with next word class
		if (index + 1 < tokens.length) {
			String nwc = StringPattern.getTokenClass(tokens[index + 1]);
			if (wc != null && nwc != null)
				features.add("wc,nc=" + wc + "," + nwc );
		}

	}

	/**
	 * No adaptive state is kept, so per-sentence updates and clears do nothing.
	 */
	@Override
	public void updateAdaptiveData(String[] tokens, String[] outcomes) {
		// nothing to do here
	}

	@Override
	public void clearAdaptiveData() {
		// nothing to do here
	}

}
