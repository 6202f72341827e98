package com.zoho.nlp.raz.autosuggestion.phrasepredictor.markov;

/**
 * A Markov template model of auto-suggest, named by the property that holds its file path
 * (relative to the home folder), as the RAZ models are named by the RAZ_*_AUTOSUGGEST_MODEL
 * properties of ModelConstants.
 */
public abstract class MarkovModelType {

	protected final String filePathProperty;

	protected MarkovModelType(String filePathProperty) {
		this.filePathProperty = filePathProperty;
	}
}
