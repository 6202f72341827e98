/*
 * Markov model type for conversation autosuggestion; it only passes a property name string to
 * MarkovModelType.
 */
package com.zoho.nlp.raz.conversation.autosuggestion;

import com.zoho.nlp.raz.autosuggestion.phrasepredictor.markov.MarkovModelType;

public class ConvMarkovModel extends MarkovModelType {
    /**
     * Shared instance keyed by the property name "CONV_AUTOSUGGEST_MODEL".
     */
    public static final ConvMarkovModel AUTOSUGGEST_MODEL = new ConvMarkovModel("CONV_AUTOSUGGEST_MODEL");

    public ConvMarkovModel(String filePathProperty) {
        super(filePathProperty);
    }
}
