package com.zoho.nlp.translation.translator.datedetector.features;

import java.util.HashMap;

import opennlp.tools.namefind.DictionaryNameFinder;

/**
 * The constant dictionaries read from one dictionary file: dictionary type ("custom_dictionary",
 * "aggregate_dictionary") to its name finders and their weights.
 */
public class ConstantsDictionaryHolder {

	private HashMap<String, HashMap<DictionaryNameFinder, Double>> constantDictionaryMap = new HashMap<>();

	public HashMap<String, HashMap<DictionaryNameFinder, Double>> getConstantDictionaryMap() {
		return constantDictionaryMap;
	}

	public void setConstantDictionaryMap(HashMap<String, HashMap<DictionaryNameFinder, Double>> constantDictionaryMap) {
		this.constantDictionaryMap = constantDictionaryMap;
	}
}
