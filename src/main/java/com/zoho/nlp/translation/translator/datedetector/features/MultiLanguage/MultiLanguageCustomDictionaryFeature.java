/*
 * Adds the features "has-between" and "has-between1" when the current token is one of e, et, y or
 * entre. It does so only if another of those tokens appears among the up to five tokens before it.
 */
package com.zoho.nlp.translation.translator.datedetector.features.MultiLanguage;

import com.zoho.nlp.translation.translator.datedetector.features.CustomDictionaryFeature;

import java.util.List;

public class MultiLanguageCustomDictionaryFeature extends CustomDictionaryFeature {

	@Override
	public void addExtraFeature(String[] tokens, int index, List<String> features) {
		if(isTokenMatching(tokens, index)) {
			// The window starts five tokens back but never below 0. At index 7 it scans indexes 2
			// to 6, and at index 3 it scans 0 to 2.
			int startIndex = index - 5 > 0 ? index - 5 : 0;
			Boolean hasBetween = Boolean.FALSE;
			for (int i = startIndex; i < index; i++) {
				if(isTokenMatching(tokens, i)) {
					hasBetween = Boolean.TRUE;
					break;
				}
			}
			if(hasBetween) {
				features.add("has-between");
				features.add("has-between1");
			}
		}
	}
	
	public boolean isTokenMatching(String[] tokens, int index) {
		return tokens[index].equals("e") || tokens[index].equals("et") || tokens[index].equals("y") || tokens[index].equals("entre");
	}
}
