package com.zoho.nlp.raz.analytics;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Reads the direction of a sort from the words written with it, such as "in descending order",
 * "highest first" or "sorted A-Z".
 */
public class ReportsSortTypePlugin {

	public static final String ASCENDING = "ascending";
	public static final String DESCENDING = "descending";
	public static final String DEFAULT = "default";

	private static final Set<String> ASCENDING_WORDS = new HashSet<>(Arrays.asList("ascending", "asc", "increasing", "lowest", "smallest", "least", "fewest", "a-z", "oldest", "earliest"));
	private static final Set<String> DESCENDING_WORDS = new HashSet<>(Arrays.asList("descending", "desc", "decreasing", "highest", "largest", "biggest", "most", "z-a", "newest", "latest"));

	private static final Set<String> ORDER_WORDS = new HashSet<>(Arrays.asList("ascending", "descending", "asc", "desc"));
	private static final Set<String> NUMERIC_ORDER_WORDS = new HashSet<>(Arrays.asList("increasing", "decreasing", "highest", "lowest", "largest", "smallest"));
	private static final Set<String> TEXT_ORDER_WORDS = new HashSet<>(Arrays.asList("alphabetical", "alphabetically", "a-z", "z-a", "(a-z)", "(z-a)"));

	/**
	 * The kind of a written sort: "subSortType1" for plain ascending/descending, "subSortType2" for
	 * numeric words (increasing, highest), "subSortType3" for alphabetical ones; the first such word
	 * decides, and null when there is none.
	 */
	public static String getSubSortType(String sortText) {
		if (sortText == null) {
			return null;
		}
		for (String token : sortText.toLowerCase(Locale.ROOT).split("\\s+")) {
			if (ORDER_WORDS.contains(token)) {
				return "subSortType1";
			}
			if (NUMERIC_ORDER_WORDS.contains(token)) {
				return "subSortType2";
			}
			if (TEXT_ORDER_WORDS.contains(token)) {
				return "subSortType3";
			}
		}
		return null;
	}

	/**
	 * The first direction word decides, so "highest to lowest" is descending and "lowest to
	 * highest" ascending. Sort words without a direction, such as "sorted", give "default".
	 */
	public String getSortType(String[][] sortTokens) {
		for (String[] tokens : sortTokens) {
			if (tokens == null) {
				continue;
			}
			for (String token : tokens) {
				if (token == null) {
					continue;
				}
				String word = token.toLowerCase(Locale.ROOT);
				if (ASCENDING_WORDS.contains(word)) {
					return ASCENDING;
				}
				if (DESCENDING_WORDS.contains(word)) {
					return DESCENDING;
				}
			}
		}
		return DEFAULT;
	}
}
