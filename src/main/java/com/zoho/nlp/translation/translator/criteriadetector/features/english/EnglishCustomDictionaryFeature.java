package com.zoho.nlp.translation.translator.criteriadetector.features.english;

import com.zoho.nlp.translation.translator.criteriadetector.features.CustomDictionaryFeature;

import java.util.List;

/**
 * English dictionary features, the same as the date detector's: a range word ("and", "to",
 * "till") within five tokens after "between" or "from" adds the "has-between" features.
 */
public class EnglishCustomDictionaryFeature extends CustomDictionaryFeature {

	@Override
	public void addExtraFeature(String[] tokens, int index, List<String> features) {
		com.zoho.nlp.translation.translator.datedetector.features.english.EnglishCustomDictionaryFeature.addRangeFeatures(tokens, index, features);
	}
}
