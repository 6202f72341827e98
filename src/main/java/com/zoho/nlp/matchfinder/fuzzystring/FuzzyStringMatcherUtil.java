package com.zoho.nlp.matchfinder.fuzzystring;

/**
 * Tells whether two words are the same but for a few typing slips.
 */
public class FuzzyStringMatcherUtil {

	/**
	 * Words shorter than this match only as typed: an everyday word ("a", "for", "what", "over") is
	 * a slip or two from many values and column names ("faro", "west", "order"). Likewise only a
	 * word this long is taken for the start of a longer value ("medic" for Medicare, not "me").
	 */
	public static final int MIN_FUZZY_WORD_LENGTH = 5;

	/**
	 * True when the two strings are equal, or both have at least MIN_FUZZY_WORD_LENGTH characters
	 * and at most maxEdits slips tell them apart: a character missing, extra or wrong, or two
	 * neighbours swapped (optimal string alignment distance). A null string or a negative maxEdits
	 * gives false.
	 */
	public static Boolean isFuzzyMatch(String targetCandidate, String testCandidate, int maxEdits) {

		if (targetCandidate == null || testCandidate == null || maxEdits < 0) {
			return Boolean.FALSE;
		}
		if (Math.min(targetCandidate.length(), testCandidate.length()) < MIN_FUZZY_WORD_LENGTH) {
			return targetCandidate.equals(testCandidate);
		}
		if (Math.abs(targetCandidate.length() - testCandidate.length()) > maxEdits) {
			return Boolean.FALSE;
		}
		int[][] distance = new int[targetCandidate.length() + 1][testCandidate.length() + 1];
		for (int i = 0; i <= targetCandidate.length(); i++) {
			for (int j = 0; j <= testCandidate.length(); j++) {
				if (i == 0 || j == 0) {
					distance[i][j] = i + j;
					continue;
				}
				int cost = targetCandidate.charAt(i - 1) == testCandidate.charAt(j - 1) ? 0 : 1;
				distance[i][j] = Math.min(Math.min(distance[i - 1][j] + 1, distance[i][j - 1] + 1), distance[i - 1][j - 1] + cost);
				if (i > 1 && j > 1 && targetCandidate.charAt(i - 1) == testCandidate.charAt(j - 2) && targetCandidate.charAt(i - 2) == testCandidate.charAt(j - 1)) {
					distance[i][j] = Math.min(distance[i][j], distance[i - 2][j - 2] + 1);
				}
			}
		}
		return distance[targetCandidate.length()][testCandidate.length()] <= maxEdits;
	}
}
