/*
 * Runs every dictionary name finder over the tokens and rebuilds each match with that dictionary's
 * probability. It pools the matches with any existing NER spans in a set, so equal spans appear
 * once, and then passes the pool to the merge implementation. A null dictionary map returns an
 * empty array without calling the merger.
 */
package com.zoho.nlp.training;

import com.zoho.nlp.engine.MergeSpansInterface;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.util.Span;

public class NERTrainingDictionaryMatcher {

	public static Span[] getDictionaryMatches(HashMap<DictionaryNameFinder, Double> dictionaryMap, String[] tokens,MergeSpansInterface mergeSpanImpl) {
		// Delegates with an empty array of existing spans.
		return getDictionaryMatches(dictionaryMap, tokens,new Span[0],mergeSpanImpl);
	}

	/**
	 * To Get Dictionary Spans Matching the Given 'tokens' Array
	 * No cache option available here
	 */
	public static Span[] getDictionaryMatches(HashMap<DictionaryNameFinder, Double> dictionaryMap, String[] tokens, Span[] existingNERSpanArr,MergeSpansInterface mergeSpanImpl) {
		Span[] nerSpanArr =	new Span[0];
		Set<Span> dictSpanArr = new HashSet<>();
		if (dictionaryMap != null) {
			for (Map.Entry<DictionaryNameFinder, Double> entry : dictionaryMap.entrySet()) {
				DictionaryNameFinder dictionaryNameFinder = entry.getKey();
				Double dictionaryProb = entry.getValue();
				Span[] spanArr = dictionaryNameFinder.find(tokens);

				Set<String> spanBoundarySet = new HashSet<>();

				for (Span span : spanArr) {
					int start = span.getStart();
					int end = span.getEnd();

					String type = span.getType();

					spanBoundarySet.add(""+start+end);
					// Rebuilds the span with the probability taken from the map entry, so spans
					// found by different dictionaries carry different probabilities.
					dictSpanArr.add(new Span(start, end, type, dictionaryProb));
				}
			}
			if (existingNERSpanArr != null) {
				// Existing spans join the same set, so an existing span equal to a dictionary span
				// is kept only once.
				Collections.addAll(dictSpanArr, existingNERSpanArr);
			}
			nerSpanArr = dictSpanArr.toArray(new Span[dictSpanArr.size()]);
			// Merging happens only inside the non-null map branch, so with a null map the existing
			// spans are dropped too.
			nerSpanArr = mergeSpanImpl.mergeSpans(nerSpanArr);
		}
		return nerSpanArr;
	}
}
