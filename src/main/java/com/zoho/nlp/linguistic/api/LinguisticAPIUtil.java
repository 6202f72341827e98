/*
 * Static shortcuts that fetch the shared linguistic API from LinguisticAPIFactory and hand each
 * call on to it.
 */
package com.zoho.nlp.linguistic.api;

import com.zoho.nlp.machinetranslation.langdetect.Language;

/**
 * Static shortcuts to the linguistic API.
 */
public class LinguisticAPIUtil {

	private LinguisticAPIUtil() {
	}

	/**
	 * Always uses the English instance, whatever language the word is in.
	 */
	public static String capitalizeFirstLetter(String word) {
		return LinguisticAPIFactory.getInstance(Language.ENGLISH).capitalizeFirstLetter(word);
	}

	/**
	 * A null language gets the English rules, because the factory maps null to English.
	 */
	public static String pluralize(String word, Language language) {
		return LinguisticAPIFactory.getInstance(language).pluralize(word);
	}
}
