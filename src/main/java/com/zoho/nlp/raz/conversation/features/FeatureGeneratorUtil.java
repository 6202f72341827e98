/*
 * Static helpers for the conversation pipeline: they spot entity placeholders written as {{...}}
 * or {{key:value}}, pull their inner text apart, reject sentences that contain them, test case,
 * and tag gerund tokens by part of speech.
 */
package com.zoho.nlp.raz.conversation.features;

import com.zoho.nlp.features.CustomPOSFeature;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeatureGeneratorUtil {

	public static final String ENTITY_PATTERN = "\\{\\{(.*?)\\}\\}";
	public static final String ENTITY_KEY_VAL_PATTERN = "\\{\\{(\\w+):(.*?)\\}\\}";

	public static Boolean isTokenAllowed(String token) {
		// matches() needs the whole token to be a placeholder, so "{{date}}" is rejected but
		// "on{{date}}" is allowed.
		return !token.matches(ENTITY_PATTERN);
	}

	public static String getRefinedToken(String token) {
		Pattern p = Pattern.compile(ENTITY_PATTERN);
		Matcher m = p.matcher(token);
		// find() accepts a placeholder anywhere in the token, so "a{{b}}c" yields "b"; without one
		// the token comes back unchanged.
		if (m.find()) {
			return m.group(1);
		}
		return token;
	}

	public static String getKey(String token) {
		return getEntity(token, 1);
	}

	public static String getValue(String token) {
		return getEntity(token, 2);
	}
	
	private static String getEntity(String token, int group) {
		Pattern p = Pattern.compile(ENTITY_KEY_VAL_PATTERN);
		Matcher m = p.matcher(token);
		if (m.find()) {
			return m.group(group);
		}
		// A token not in {{key:value}} form is returned whole by both getKey and getValue.
		return token;
	}

	public static Boolean isSentenceAllowed(String sentence) {
		// Split is on single spaces only, so a placeholder next to a tab or newline stays inside a
		// longer token and passes the check.
		String[] tokens = sentence.split(" ");
		for (String token : tokens) {
			if (!isTokenAllowed(token)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isUpperCase(String s) {
		for (int i = 0; i < s.length(); i++) {
			// Only lowercase letters fail the test, so digits, punctuation and the empty string
			// all count as upper case.
			if (Character.isLowerCase(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}
	
	// Appends a trailing space to gerund (VBG) tokens
	public static String[] updateGerund(String[] refinedDocWords) {
		
		try {
			CustomPOSFeature posTagger = new CustomPOSFeature();
			String[] posTags = posTagger.getPOSTags(refinedDocWords);
			for (int i = 0; i < posTags.length; i++) {
				if(posTags[i].equals("VBG")) {
					// The caller's array is changed in place and also returned; if tagging throws,
					// the words are returned as they were.
					refinedDocWords[i] = refinedDocWords[i]+" ";
				}
			}
		} catch (Exception e) {
		}
		return refinedDocWords;
	}

}
