package com.zoho.nlp.raz.autosuggestion.phrasepredictor;

import com.zoho.nlp.phrasepredictor.PhrasePredictor;
import com.zoho.nlp.phrasepredictor.markov.MarkovPhrasePredictor;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.ndfa.RAZNDFAPhrasePredictor;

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
}
