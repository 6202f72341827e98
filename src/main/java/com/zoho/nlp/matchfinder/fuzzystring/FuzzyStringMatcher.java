package com.zoho.nlp.matchfinder.fuzzystring;

import java.util.ArrayList;
import java.util.List;

/**
 * Aligns a new token sequence with a reference one (the longest common subsequence of tokens
 * equal but for case), so tokens that did not change between two versions of a query are paired.
 */
public class FuzzyStringMatcher {

	private StringMatcher[] stringMatches = new StringMatcher[0];

	/**
	 * Gives one match per org token, in org order; a token outside the common subsequence has a
	 * null reference index.
	 */
	public void match(String[] referenceTokens, String[] orgTokens) {
		int refLength = referenceTokens.length;
		int orgLength = orgTokens.length;
		int[][] lcs = new int[refLength + 1][orgLength + 1];
		for (int i = refLength - 1; i >= 0; i--) {
			for (int j = orgLength - 1; j >= 0; j--) {
				if (isSameToken(referenceTokens[i], orgTokens[j])) {
					lcs[i][j] = lcs[i + 1][j + 1] + 1;
				} else {
					lcs[i][j] = Math.max(lcs[i + 1][j], lcs[i][j + 1]);
				}
			}
		}
		List<StringMatcher> matches = new ArrayList<StringMatcher>();
		int i = 0;
		int j = 0;
		while (j < orgLength) {
			if (i < refLength && isSameToken(referenceTokens[i], orgTokens[j])) {
				matches.add(new StringMatcher(j, i));
				i++;
				j++;
			} else if (i < refLength && lcs[i + 1][j] >= lcs[i][j + 1]) {
				i++;
			} else {
				matches.add(new StringMatcher(j, null));
				j++;
			}
		}
		stringMatches = matches.toArray(new StringMatcher[matches.size()]);
	}

	public StringMatcher[] getStringMatches() {
		return stringMatches;
	}

	private static boolean isSameToken(String referenceToken, String orgToken) {
		return referenceToken != null && referenceToken.equalsIgnoreCase(orgToken);
	}
}
