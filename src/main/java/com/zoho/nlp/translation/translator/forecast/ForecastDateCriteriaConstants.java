package com.zoho.nlp.translation.translator.forecast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Number words a forecast horizon may be written with, as in "two quarters".
 */
public class ForecastDateCriteriaConstants {

	public static final Map<String, Integer> wordToInteger;

	static {
		String[] words = {"one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten", "eleven", "twelve"};
		Map<String, Integer> map = new HashMap<>();
		for (int i = 0; i < words.length; i++) {
			map.put(words[i], i + 1);
		}
		map.put("a", 1);
		map.put("an", 1);
		map.put("couple", 2);
		wordToInteger = Collections.unmodifiableMap(map);
	}
}
