package com.zoho.nlp.raz.autosuggestion.phrasepredictor;

import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.phrasepredictor.PhrasePredictor;
import com.zoho.nlp.phrasepredictor.markov.MarkovPhrasePredictor;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.ndfa.RAZNDFAPhrasePredictor;
import com.zoho.nlp.wordprediction.QueryCursorPos;

import java.io.IOException;

/**
 * The RAZ phrase predictor: the Markov predictor always, the NDFA predictor when enabled.
 */
public class RAZPhrasePredictor extends PhrasePredictor {

	private final MarkovPhrasePredictor markovPhrasePredictor;
	private final RAZNDFAPhrasePredictor ndfaPhrasePredictor;

	public RAZPhrasePredictor(Boolean enableNDFA, MarkovPhrasePredictor markovPhrasePredictor, RAZNDFAPhrasePredictor ndfaPhrasePredictor) {
		super(enableNDFA);
		this.markovPhrasePredictor = markovPhrasePredictor;
		this.ndfaPhrasePredictor = ndfaPhrasePredictor;
	}

	/**
	 * The Markov predictor's phrases. The NDFA predictor predicts nothing of its own yet, so an
	 * enabled NDFA adds no phrases.
	 */
	@Override
	protected String[] predictPhrases(String query, String template, String partialEnteredQuery, String suggestionsAfter, ASSpan[] asSpans,
			QueryCursorPos queryEndType) throws IOException, ClassNotFoundException {
		return markovPhrasePredictor.getPredictedPhrases(query, template, partialEnteredQuery, suggestionsAfter, asSpans, queryEndType);
	}
}
