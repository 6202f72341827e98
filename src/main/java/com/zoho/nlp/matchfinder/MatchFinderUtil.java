package com.zoho.nlp.matchfinder;

import com.zoho.nlp.accentnormalizer.AccentNormalizerUtil;

public class MatchFinderUtil {

	/**
	 * Uses the default locale and throws on a null value.
	 */
	public static String getLowerCasedValue(String value){
		return value.toLowerCase();
	}

	/**
	 * method returns tokens obtained by splitting given input clause
	 * @param value : query to split
	 * @return
	 */
	public static String[] splitByWhiteSpace(String value) {
		if (value != null) {
			value = getTrimmedValue(value);
			// Splits on single spaces only, so "a  b" gives ["a", "", "b"], and an empty or
			// all-blank input gives one empty token.
			String[] valueTokens = value.split(" ");
			return valueTokens;
		}
		return new String[0];
	}

	public static String getTrimmedValue(String value){
		return value.trim();
	}
	
	/**
	 * method returns tokens obtained by splitting given input clause and inplace replaces the stemmed forms of the tokens in respective indices
	 * @param value : query to split
	 * @return
	 */
	public static String[] getStemmedTokens(String value) {

		String[] valueTokens = splitByWhiteSpace(value);
		
		for (int i = 0; i < valueTokens.length; i++) {
			valueTokens[i] = getStemmedValue(valueTokens[i]);
		}

		return valueTokens;
	}
	
	/**
	 * method returns input clause where all words are stemmed.
	 * @param value : input value to perform stemming
	 * @return
	 */
	public static String getStemmedValue(String value) {

		String[] tokens = splitByWhiteSpace(value);
		StringBuilder stringBuilder = new StringBuilder("");
		
		Stemmer stemmer = new Stemmer();
		
		for (String token : tokens) {

			String tempValue = stemmer.stem(AccentNormalizerUtil.normalizeAccents(token));
			stringBuilder.append(tempValue).append(" ");
		}

		// Trim drops the space appended after the last stem.
		return stringBuilder.toString().trim();
		
	}

	/**
	 * Returns |obtained - min| / |max - min|: max 10, min 2, obtained 6 gives 0.5. Equal max and
	 * min give a zero denominator, so the result is NaN or Infinity, not an exception.
	 */
	public static Double normalizer(Double maxScore, Double minScore, Double obtainedScore) {
		Double normalizedScore;
		Double numerator;
		Double denominator;

		numerator = Math.abs(obtainedScore - minScore);
		denominator = Math.abs(maxScore - minScore);

		normalizedScore = numerator/denominator;

		return normalizedScore;
	}
	
	/**
	 * method returns single clause after merging all strings of given string array
	 * @param tokens : array of strings
	 * @return
	 */
	public static String mergeStringArrToString(String[] tokens){
		
		if(tokens != null){
			StringBuilder stringBuilder = new StringBuilder("");
			
			for(int i=0;i<tokens.length;i++){
				stringBuilder.append(" ").append(tokens[i]);
			}
			
			// Trim drops the leading space added before the first token.
			return stringBuilder.toString().trim();
		}
		
		// Null input gives null here, while splitByWhiteSpace gives an empty array.
		return null;
	}
	
}
