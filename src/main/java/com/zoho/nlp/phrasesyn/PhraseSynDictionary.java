package com.zoho.nlp.phrasesyn;

import com.zoho.nlp.NLPConstants;
import com.zoho.nlp.dictionary.DictionaryType;

/**
 * The phrase synonym dictionaries: phrases and the default value each one stands for, in the
 * dictionary XML that DictionaryHandlerUtil reads.
 */
public enum PhraseSynDictionary implements DictionaryType {

	PHRASE_SYNONYM(NLPConstants.NLP_PHRASE_SYNONYMS_FILE_PATH);

	private final String filePathProperty;

	PhraseSynDictionary(String filePathProperty) {
		this.filePathProperty = filePathProperty;
	}

	@Override
	public String getFilePathProperty() {
		return filePathProperty;
	}
}
