/**
 * Stand-in for the host library's rewrite rule: a regular expression and the replacement a
 * matching word is rewritten with ($1 for its first group).
 */
package com.zoho.utils;

import java.util.regex.Pattern;

public class Rule {

	private final Pattern pattern;
	private final String replacement;

	public Rule(String regex, String replacement) {
		this.pattern = Pattern.compile(regex);
		this.replacement = replacement;
	}

	/**
	 * The word rewritten by the rule when the whole word matches, else null.
	 */
	public String replace(String word) {
		if (word == null || !pattern.matcher(word).matches()) {
			return null;
		}
		return pattern.matcher(word).replaceFirst(replacement);
	}
}
