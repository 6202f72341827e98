package com.zoho.nlp.translation.translator.datedetector.features.english;

import com.zoho.nlp.translation.translator.datedetector.features.CustomDictionaryFeature;

import java.util.List;

/**
 * English dictionary features: a range word ("and", "to", "till") within five tokens after
 * "between" or "from" adds the "has-between" features.
 */
public class EnglishCustomDictionaryFeature extends CustomDictionaryFeature {

	@Override
	public void addExtraFeature(String[] tokens, int index, List<String> features) {
		addRangeFeatures(tokens, index, features);
	}

	/**
	 * The English range features, which the criteria detector's English features add too.
	 */
	public static void addRangeFeatures(String[] tokens, int index, List<String> features) {
		if (isRangeEnd(tokens[index])) {
			int startIndex = index - 5 > 0 ? index - 5 : 0;
			for (int i = startIndex; i < index; i++) {
				if (isRangeStart(tokens[i])) {
					features.add("has-between");
					features.add("has-between1");
					break;
				}
			}
		}
	}

	private static boolean isRangeStart(String token) {
		return token.equalsIgnoreCase("between") || token.equalsIgnoreCase("from");
	}

	private static boolean isRangeEnd(String token) {
		return token.equalsIgnoreCase("and") || token.equalsIgnoreCase("to") || token.equalsIgnoreCase("till");
	}
}
