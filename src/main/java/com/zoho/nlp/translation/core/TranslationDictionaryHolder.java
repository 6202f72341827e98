/*
 * Renames the dictionary accessors inherited from SynonymDictionary under criteria names, and each
 * getter and setter forwards to its superclass accessor, so both names read and write the same
 * stored object. It holds three parts: name finders with a Double weight each, a pattern array per
 * string key, and one RegexNameFinder.
 */
package com.zoho.nlp.translation.core;

import com.zoho.nlp.dictionary.SynonymDictionary;

import java.util.HashMap;
import java.util.regex.Pattern;

import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.namefind.RegexNameFinder;

/**
 * The synonym dictionary of one kind of criteria, under the criteria names.
 */
public class TranslationDictionaryHolder extends SynonymDictionary {

	public HashMap<DictionaryNameFinder, Double> getCriteriaDictionary() {
		return getDictionaryMap();
	}

	public void setCriteriaDictionary(HashMap<DictionaryNameFinder, Double> criteriaDictionary) {
		setDictionaryMap(criteriaDictionary);
	}

	public HashMap<String, Pattern[]> getCriteriaPatternMap() {
		return getPatternMap();
	}

	public void setCriteriaPatternMap(HashMap<String, Pattern[]> criteriaPatternMap) {
		setPatternMap(criteriaPatternMap);
	}

	public RegexNameFinder getCriteriaNameFinder() {
		return getRegexNameFinder();
	}

	public void setCriteriaNameFinder(RegexNameFinder criteriaNameFinder) {
		setRegexNameFinder(criteriaNameFinder);
	}
}
