package com.zoho.nlp.phrasepredictor.markov;

/**
 * The Markov-chain phrase predictor of auto-suggest, over the word prediction model of
 * com.zoho.nlp.wordprediction.markov.
 */
public class MarkovPhrasePredictor {

	public MarkovPhrasePredictor() {
	}
}
