/*
 * Turns the latest previous outcome into a single feature for an OpenNLP sequence model, keeping
 * no state.
 */
package com.zoho.nlp.translation.features;

import java.util.List;

import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;

public class PreviousOutcomeFeatureGenerator implements AdaptiveFeatureGenerator {

    @Override
    public void createFeatures(List<String> features, String[] tokens, int index,
            String[] previousOutcomes) {
        StringBuilder prevOutcomeBuilder = new StringBuilder();
        // With the bound of 2 the loop runs at most once: outcomes ["B","I"] give "po1=I", and an
        // empty array gives nothing.
        int poCounter = 1;
        // use most recent to least recent outcomes
        for (int i = previousOutcomes.length - 1; i >= 0 && poCounter < 2; i--, poCounter++) {
            prevOutcomeBuilder.append(previousOutcomes[i]);
            features.add("po" + poCounter + "=" + prevOutcomeBuilder.toString());
        }
    }

    /**
     * Nothing adaptive is stored here, so these hooks do nothing.
     */
    @Override
    public void updateAdaptiveData(String[] tokens, String[] outcomes) {
    }

    @Override
    public void clearAdaptiveData() {
    }
}
