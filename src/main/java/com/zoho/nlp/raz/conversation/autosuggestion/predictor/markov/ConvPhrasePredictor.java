/*
 * Plugs the conversation Markov predictor into the PhrasePredictor base. The constructor passes
 * the NDFA flag up and keeps the delegate, and predictPhrases hands every argument to it
 * unchanged, so the phrases returned here come from that delegate alone.
 */
package com.zoho.nlp.raz.conversation.autosuggestion.predictor.markov;

import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.phrasepredictor.PhrasePredictor;
import com.zoho.nlp.wordprediction.QueryCursorPos;

import java.io.IOException;

/**
 * The phrase predictor of a conversation follow-up: the conversation Markov predictor only.
 */
public class ConvPhrasePredictor extends PhrasePredictor {

	/**
	 * Must not be null, or every prediction throws.
	 */
	private final ConvMarkovPhrasePredictor markovPhrasePredictor;

	public ConvPhrasePredictor(Boolean enableNDFA, ConvMarkovPhrasePredictor markovPhrasePredictor) {
		super(enableNDFA);
		this.markovPhrasePredictor = markovPhrasePredictor;
	}

	@Override
	protected String[] predictPhrases(String query, String template, String partialEnteredQuery, String suggestionsAfter, ASSpan[] asSpans,
			QueryCursorPos queryEndType) throws IOException, ClassNotFoundException {
		// IOException and ClassNotFoundException from the delegate reach the caller.
		return markovPhrasePredictor.getPredictedPhrases(query, template, partialEnteredQuery, suggestionsAfter, asSpans, queryEndType);
	}
}
