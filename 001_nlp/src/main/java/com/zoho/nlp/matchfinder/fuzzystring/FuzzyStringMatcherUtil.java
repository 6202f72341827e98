package com.zoho.nlp.matchfinder.fuzzystring;

import org.apache.commons.lang3.StringUtils;

/**
 * Tells whether two words are the same but for a few typing slips.
 */
public class FuzzyStringMatcherUtil {

	/**
	 * True when the Levenshtein distance (insertions, deletions and substitutions of single
	 * characters) between the two strings is at most maxEdits. A null string or a negative maxEdits
	 * gives false.
	 */
	@SuppressWarnings("deprecation")
	public static Boolean isFuzzyMatch(String targetCandidate, String testCandidate, int maxEdits) {

		if (targetCandidate == null || testCandidate == null || maxEdits < 0) {
			return Boolean.FALSE;
		}

		// Gives -1 as soon as the distance is known to exceed maxEdits.
		return StringUtils.getLevenshteinDistance(targetCandidate, testCandidate, maxEdits) != -1;
	}
}
