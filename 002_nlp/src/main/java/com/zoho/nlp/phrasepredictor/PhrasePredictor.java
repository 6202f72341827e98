package com.zoho.nlp.phrasepredictor;

/**
 * Predicts the next phrases of a partly typed auto-suggest query. The NDFA (template) approach is
 * used only where the caller enables it, as when a report is being created.
 */
public abstract class PhrasePredictor {

	protected final Boolean enableNDFA;

	protected PhrasePredictor(Boolean enableNDFA) {
		this.enableNDFA = enableNDFA;
	}
}
