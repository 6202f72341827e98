/*
 * Marks tokens covered by constant-dictionary matches as OpenNLP features. For each new sentence,
 * createFeatures runs every DictionaryNameFinder from ConstantDictionary over the tokens.
 * mergeSpans reduces those matches to non-overlapping spans, which are cached together with the
 * sentence text. Each call then finds the span holding the requested index and adds a start,
 * continue or end feature for it.
 */
package com.zoho.nlp.translation.translator.date.features;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import opennlp.tools.dictionary.Dictionary;
import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.util.Span;
import opennlp.tools.util.StringList;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;

public class ConstantDictionaryFeature implements AdaptiveFeatureGenerator {

	private Double dictValue = 1.0;
	/**
	 * Text of the sentence whose spans are cached in dictCombinedSpan; it is null before the first
	 * call, which forces the first computation.
	 */
	private String memory;
	private Span[] dictCombinedSpan;
	private Set<Integer> constantDictionaryFeature;

	private Dictionary getDictionary(String synonyms[]) throws IOException {

		Dictionary dictionary = new Dictionary();
		for (int i = 0; i < synonyms.length; i++) {
			String[] synonymTokens = synonyms[i].split(" ");
			dictionary.put(new StringList(synonymTokens));
		}
		return dictionary;
	}
        
        /**
         * Example of the grouping step: spans [0,2) DATE, [0,3) DATE and [0,3) TIME at start 0
         * leave nothing, because the two length-3 spans tie with different types; a tie between
         * spans of the same type keeps the first one.
         */
        private Span[] mergeSpans(List<Span> rawSpanList) {
            // For each start index only the longest span is kept; equally long spans of different types cancel out
            List<Span> finalSpanList = new ArrayList<>();
            HashMap<Integer, List<Span>> startIndexSpanMap = new HashMap<>();
            
            for(Span span: rawSpanList) {
                Integer start = span.getStart();
                if(startIndexSpanMap.containsKey(start)) {
                    startIndexSpanMap.get(start).add(span);
                }
                else {
                    List<Span> newSpanList = new ArrayList<>();
                    newSpanList.add(span);
                    startIndexSpanMap.put(start, newSpanList);
                }
            }
            
            List<Integer> keySet = new ArrayList<>(startIndexSpanMap.keySet());
            Collections.sort(keySet);
            
            List<Span> partialRawSpanList = new ArrayList<>();
            for(Integer key: keySet) {
                List<Span> spanList = startIndexSpanMap.get(key);
                Integer maxSpanEnd = -1;
                Span largerSpan = null;
                for(Span span: spanList) {
                    Integer spanEnd = span.getEnd();
                    if(spanEnd > maxSpanEnd) {
                        maxSpanEnd = spanEnd;
                        largerSpan = span;
                    }
                    else if(spanEnd.intValue() == maxSpanEnd.intValue()) {
                        if(largerSpan != null && largerSpan.getType().equals(span.getType()) == false) {
                            largerSpan = null;
                        }
                    }
                }
                if(largerSpan != null) {
                    partialRawSpanList.add(largerSpan);
                }
            }
            
            // A span overlapping the previous one drops the previous span
            
            Integer prevEnd = 0;
            // Example: [0,3) A, [2,5) B and [6,7) C keep only C. A is removed when B overlaps it,
            // B is never added, and prevEnd still moves to 5 after the dropped B.
            boolean prevKept = false;
            for(Span span: partialRawSpanList) {
                Integer start = span.getStart();
                if(start >= prevEnd) {
                    finalSpanList.add(span);
                    prevKept = true;
                }
                else {
                    if(prevKept) {
                        finalSpanList.remove(finalSpanList.size() - 1);
                    }
                    prevKept = false;
                }
                prevEnd = span.getEnd();
            }
            
            return finalSpanList.toArray(new Span[finalSpanList.size()]);
        }

	private static String array2String(String[] tokens) {
		StringBuilder builder = new StringBuilder();
		for (String token : tokens) {
			builder.append(token).append(" ");
		}
		String sentence = builder.toString();
		sentence = sentence.trim();

		return sentence;
	}

	@Override
	public void createFeatures(List<String> features, String[] tokens, int index, String[] preds) {

		String currentSentence = array2String(tokens);
		// Dictionary spans are recomputed only when the sentence changes
		if (currentSentence.equalsIgnoreCase(memory) == Boolean.FALSE) {
                        List<Span> rawSpanList = new ArrayList<>();
			for (Map.Entry<DictionaryNameFinder, Double> entry : ConstantDictionary.getConstantDictionaryMap()
					.entrySet()) {
				// The Double weights in the map are not used here; only the finders' matches are
				// collected.
				DictionaryNameFinder dictionaryNameFinder = entry.getKey();
				Span[] spanArr = dictionaryNameFinder.find(tokens);
                                rawSpanList.addAll(Arrays.asList(spanArr));
			}
                        
                        // Assigning an empty array here stops the lookup loop below from reading
                        // spans left over from an earlier sentence.
                        if(rawSpanList.isEmpty() == false) {
                            dictCombinedSpan = mergeSpans(rawSpanList);
                        }
                        else {
                            dictCombinedSpan = new Span[0];
                        }
		}

		int prevEnd = 0;
		Boolean constFeature = Boolean.FALSE;
		// Spans are in start order, so the scan stops at the first span that claims the index, or
		// once the index lies in a gap before a later span. Example for a span [1,4) of type DATE:
		// index 1 adds DATE with no prefix, 2 adds DICT_DATE_CONTINUE and 3 adds DICT_DATE_END. A
		// one-token span gives only the bare type, and indices outside every span add nothing.
		for (Span span : dictCombinedSpan) {

			Integer start = span.getStart();
			Integer end = span.getEnd();
			if (index > prevEnd && index < start && start != 0) {
				break;
			} else if (index == start) {
				String feature = span.getType();
				features.add(feature);
				constFeature = Boolean.TRUE;
				break;
			} else if (index > start && index < end - 1) {
				String feature = "DICT_" + span.getType() + "_CONTINUE";
				features.add(feature);
				constFeature = Boolean.TRUE;
				break;
			} else if (index == end - 1) {
				String feature = "DICT_" + span.getType() + "_END";
				features.add(feature);
				constFeature = Boolean.TRUE;
				break;
			}
			prevEnd = end;
		}
		// Set on every call, so the next call with the same text reuses dictCombinedSpan.
		memory = currentSentence;
	}

	@Override
	public void updateAdaptiveData(String[] tokens, String[] outcomes) {

	}

	@Override
	public void clearAdaptiveData() {
	}
}
