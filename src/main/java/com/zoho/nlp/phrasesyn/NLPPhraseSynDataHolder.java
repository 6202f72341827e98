/*
 * Gives the inherited synonym dictionary's finder map, pattern map and regex finder under phrase
 * synonym names. Each accessor passes straight through to the inherited one, so both sets of names
 * read and write the same state.
 */
package com.zoho.nlp.phrasesyn;

import com.zoho.nlp.dictionary.SynonymDictionary;

import java.util.HashMap;
import java.util.regex.Pattern;

import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.namefind.RegexNameFinder;

/**
 * A phrase synonym dictionary, under the phrase synonym names.
 */
public class NLPPhraseSynDataHolder extends SynonymDictionary {

	public HashMap<DictionaryNameFinder, Double> getPhraseSynNameFinder() {
		return getDictionaryMap();
	}

	public void setPhraseSynNameFinder(HashMap<DictionaryNameFinder, Double> phraseSynNameFinder) {
		setDictionaryMap(phraseSynNameFinder);
	}

	public HashMap<String, Pattern[]> getPhraseSynPatternMap() {
		return getPatternMap();
	}

	/**
	 * Replaces the inherited pattern map, so getPhraseSynPatternMap and getPatternMap change
	 * together.
	 */
	public void setPhraseSynPatternMap(HashMap<String, Pattern[]> phraseSynPatternMap) {
		setPatternMap(phraseSynPatternMap);
	}

	public void setPhraseSynRegexNameFinder(RegexNameFinder phraseSynRegexNameFinder) {
		setRegexNameFinder(phraseSynRegexNameFinder);
	}
}
