package com.zoho.nlp.translation.translator.datedetector.features;

import java.util.HashMap;

/**
 * The constant dictionaries read from one dictionary file. The date and criteria detectors keep
 * dictionary type ("custom_dictionary", "aggregate_dictionary") to its name finders and their
 * weights; the tokenizer keeps its regex finders and their weights.
 */
public class ConstantsDictionaryHolder<M extends HashMap<?, ?>> {

	private M constantDictionaryMap;

	public M getConstantDictionaryMap() {
		return constantDictionaryMap;
	}

	public void setConstantDictionaryMap(M constantDictionaryMap) {
		this.constantDictionaryMap = constantDictionaryMap;
	}
}
