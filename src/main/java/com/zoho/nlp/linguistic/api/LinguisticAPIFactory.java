package com.zoho.nlp.linguistic.api;

import com.zoho.nlp.linguistic.api.english.EnglishLinguisticAPI;
import com.zoho.nlp.machinetranslation.langdetect.Language;

/**
 * The linguistic API of a language: English has its own rules, the other languages get the
 * base LinguisticAPI. The instances hold no state, so one of each is shared.
 */
public class LinguisticAPIFactory {

	private static final LinguisticAPI ENGLISH_LINGUISTIC_API = new EnglishLinguisticAPI();
	private static final LinguisticAPI DEFAULT_LINGUISTIC_API = new LinguisticAPI();

	private LinguisticAPIFactory() {
	}

	/**
	 * A null language is taken as English.
	 */
	public static LinguisticAPI getInstance(Language language) {
		if (language == null || language == Language.ENGLISH) {
			return ENGLISH_LINGUISTIC_API;
		}
		return DEFAULT_LINGUISTIC_API;
	}
}
