package com.zoho.nlp.translation.translator.numeric.features;

import com.zoho.nlp.translation.core.NumericCriteriaVariablesHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.dictionary.Dictionary;
import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.util.StringList;

/**
 * The constant dictionary of the numeric features: the units of the current service and language
 * ("$", "percent", "k" ...) as one name finder of type "unit".
 */
public class ConstantDictionary {

	private static final Logger LOGGER = Logger.getLogger(ConstantDictionary.class.getName());

	/**
	 * Empty when no numeric variables are loaded.
	 */
	public static HashMap<DictionaryNameFinder, Double> getConstantDictionaryMap() {
		HashMap<DictionaryNameFinder, Double> dictionaryMap = new HashMap<>();
		try {
			NumericCriteriaVariablesHolder holder = NumericCriteriaVariablesHolder.getInstance();
			if (holder != null) {
				Dictionary dictionary = new Dictionary();
				addUnits(dictionary, holder.getPrefixUnits());
				addUnits(dictionary, holder.getSuffixUnits());
				dictionaryMap.put(new DictionaryNameFinder(dictionary, "unit"), 0.65);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Unable to build the numeric unit dictionary", e);
		}
		return dictionaryMap;
	}

	private static void addUnits(Dictionary dictionary, String[] units) throws IOException {
		if (units != null) {
			for (String unit : units) {
				if (unit != null && !unit.trim().isEmpty()) {
					dictionary.put(new StringList(unit.trim().toLowerCase().split("\\s+")));
				}
			}
		}
	}
}
