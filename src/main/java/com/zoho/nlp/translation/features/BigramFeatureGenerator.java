/*
 * Adds features that pair the class of the target token with the class of its neighbour on each
 * side, as returned by StringPattern.getTokenClass. Nothing is kept between sentences.
 */
package com.zoho.nlp.translation.features;

import com.zoho.nlp.translation.translator.date.features.StringPattern;

import java.util.List;

import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;

public class BigramFeatureGenerator implements AdaptiveFeatureGenerator {

    @Override
    public void createFeatures(List<String> features, String[] sentenceTokens, int targetTokenIndex, String[] previousOutcomes) {
        // current class
        String wc = StringPattern.getTokenClass(sentenceTokens[targetTokenIndex]);

        // The bounds checks skip the pair at the first and last token. A pair is added only when
        // both classes are non-null, so a one-token sentence gets no features.
        if (targetTokenIndex > 0) {
            // previous class
            String pwc = StringPattern.getTokenClass(sentenceTokens[targetTokenIndex - 1]);
            if (wc != null && pwc != null) {
                features.add("pwc,wc=" + pwc + "," + wc);
            }
        }

        if (targetTokenIndex + 1 < sentenceTokens.length) {
            // next class
            String nwc = StringPattern.getTokenClass(sentenceTokens[targetTokenIndex + 1]);
            if (wc != null && nwc != null) {
                features.add("wc,nc=" + wc + "," + nwc);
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
