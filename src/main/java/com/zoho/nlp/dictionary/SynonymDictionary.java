package com.zoho.nlp.dictionary;

import java.util.HashMap;
import java.util.regex.Pattern;

import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.namefind.RegexNameFinder;

/**
 * A synonym dictionary read from XML: one dictionary name finder per entity with its
 * probability, the synonym patterns per default value, and a regex name finder over those
 * patterns. TranslationDictionaryHolder and NLPPhraseSynDataHolder are this class under the names
 * their callers use.
 */
public class SynonymDictionary {

	private HashMap<DictionaryNameFinder, Double> dictionaryMap;
	private HashMap<String, Pattern[]> patternMap;
	private RegexNameFinder regexNameFinder;

	public HashMap<DictionaryNameFinder, Double> getDictionaryMap() {
		return dictionaryMap;
	}

	public void setDictionaryMap(HashMap<DictionaryNameFinder, Double> dictionaryMap) {
		this.dictionaryMap = dictionaryMap;
	}

	public HashMap<String, Pattern[]> getPatternMap() {
		return patternMap;
	}

	public void setPatternMap(HashMap<String, Pattern[]> patternMap) {
		this.patternMap = patternMap;
	}

	public RegexNameFinder getRegexNameFinder() {
		return regexNameFinder;
	}

	public void setRegexNameFinder(RegexNameFinder regexNameFinder) {
		this.regexNameFinder = regexNameFinder;
	}
}
