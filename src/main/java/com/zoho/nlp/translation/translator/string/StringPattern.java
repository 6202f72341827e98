package com.zoho.nlp.translation.translator.string;

import java.util.regex.Pattern;

/**
 * One string criteria pattern of the patterns XML: the regex, the group that holds the value, the
 * kind of match (start, end, contains, exactstrval) and whether it negates the value.
 */
public class StringPattern {

	private final Pattern pattern;
	private final Integer groupNo;
	private final String stringPatternType;
	private final Boolean negation;

	public StringPattern(Pattern pattern, Integer groupNo, String stringPatternType, Boolean negation) {
		this.pattern = pattern;
		this.groupNo = groupNo;
		this.stringPatternType = stringPatternType;
		this.negation = negation;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public Integer getGroupNo() {
		return groupNo;
	}

	public String getStringPatternType() {
		return stringPatternType;
	}

	public Boolean isNegation() {
		return negation;
	}
}
