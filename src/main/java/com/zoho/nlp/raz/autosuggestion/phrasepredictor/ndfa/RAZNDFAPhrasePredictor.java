package com.zoho.nlp.raz.autosuggestion.phrasepredictor.ndfa;

/**
 * The NDFA (template transition) phrase predictor of RAZ auto-suggest, over the transitions of
 * com.zoho.nlp.wordprediction.ndfa.
 */
public class RAZNDFAPhrasePredictor {

	public RAZNDFAPhrasePredictor() {
	}
}
