package com.zoho.nlp.raz.conversation.autosuggestion.predictor.markov;

import com.zoho.nlp.phrasepredictor.markov.MarkovPhrasePredictor;

/**
 * The Markov-chain phrase predictor of a conversation follow-up (model property
 * CONV_AUTOSUGGEST_MODEL, see ConvMarkovModel).
 */
public class ConvMarkovPhrasePredictor extends MarkovPhrasePredictor {

	public ConvMarkovPhrasePredictor() {
	}
}
