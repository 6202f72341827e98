package com.zoho.nlp.raz.conversation.autosuggestion.predictor.markov;

import com.zoho.nlp.phrasepredictor.PhrasePredictor;

/**
 * The phrase predictor of a conversation follow-up: the conversation Markov predictor only.
 */
public class ConvPhrasePredictor extends PhrasePredictor {

	private final ConvMarkovPhrasePredictor markovPhrasePredictor;

	public ConvPhrasePredictor(Boolean enableNDFA, ConvMarkovPhrasePredictor markovPhrasePredictor) {
		super(enableNDFA);
		this.markovPhrasePredictor = markovPhrasePredictor;
	}
}
