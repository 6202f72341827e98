/*
 * Marks tokens covered by constant-dictionary matches with position features. When the sentence
 * changes, every DictionaryNameFinder in ConstantDictionary runs over the tokens. mergeSpans then
 * keeps one longest span per start and drops overlapping spans, and the result is cached for later
 * indexes of the same sentence. Each token gets the span type on its first token,
 * DICT_type_CONTINUE inside the span, or DICT_type_END on its last token.
 */
package com.zoho.nlp.translation.translator.numeric.features;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.util.Span;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;

public class ConstantDictionaryFeature implements AdaptiveFeatureGenerator {

	private Double dictValue = 1.0;
	/**
	 * Joined text of the sentence whose spans are cached; it is null until the first call, so the
	 * first call always recomputes.
	 */
	private String memory;
	private Span[] dictCombinedSpan;
	
	private Span[] mergeSpans(List<Span> rawSpanList) {
		List<Span> finalSpanList=new ArrayList<Span>();
		HashMap<Integer,List<Span>> startIndexSpanMap=new HashMap<Integer,List<Span>>();
		//grouping with duplicate start
		for(Span span : rawSpanList) {
			Integer start= span.getStart();
			if(startIndexSpanMap.containsKey(start)) {
				startIndexSpanMap.get(start).add(span);
			}else {
				List<Span> newSpanList=new ArrayList<Span>();
				newSpanList.add(span);
				startIndexSpanMap.put(start, newSpanList);
			}
		}
		//sorting the start index
		List<Integer> keySet = new ArrayList<Integer>(startIndexSpanMap.keySet());  
		Collections.sort(keySet);
		List<Span> partialRawSpanList = new ArrayList<Span>();
		//to get span with longer length from duplicate start
		for(Integer key: keySet) {
			List<Span> spanList=startIndexSpanMap.get(key);
			Integer maxSpanEnd = -1;
			Span largerSpan = null;
			for(Span span : spanList) {
				Integer spanEnd = span.getEnd();
				if(spanEnd > maxSpanEnd) {
					maxSpanEnd = spanEnd;
					largerSpan = span;
				}
				else if(spanEnd.intValue() == maxSpanEnd.intValue()) {
					if(largerSpan != null && !largerSpan.getType().equals(span.getType())) {
						largerSpan = null;
					}
				}
			}
			if(largerSpan != null) {
				partialRawSpanList.add(largerSpan);
			}
		}
		Integer prevEnd=0;
		boolean prevKept=false;
		for(Span span : partialRawSpanList) {
			Integer start= span.getStart();
			if(start >= prevEnd) {
				finalSpanList.add(span);
				prevKept=true;
			}else {
				// An overlap removes the previously kept span and skips this one, while prevEnd
				// still advances, so [0,2),[1,3),[5,6) keeps only [5,6).
				if(prevKept) {
					finalSpanList.remove(finalSpanList.size()-1);
				}
				prevKept=false;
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
		
		// The cache key is the tokens joined by single spaces and compared ignoring case, so
		// sentences differing only in case share spans.
		String currentSentence = ConstantDictionaryFeature.array2String(tokens);
		//First time or next sentence
		if(currentSentence.equalsIgnoreCase(this.memory) == Boolean.FALSE) {
			//call all constant dictionary
			List<Span> rawSpanList=new ArrayList<Span>();
			for (Map.Entry<DictionaryNameFinder, Double> entry : ConstantDictionary.getConstantDictionaryMap().entrySet()) {
				DictionaryNameFinder dictionaryNameFinder = entry.getKey();
				Span[] spanArr= dictionaryNameFinder.find(tokens);
				rawSpanList.addAll(Arrays.asList(spanArr));
			}
			//merge all constant dictionary spans
			if (!rawSpanList.isEmpty()) {
				this.dictCombinedSpan = mergeSpans(rawSpanList);
			} else {
				this.dictCombinedSpan = new Span[0];
			}
		}
		
		
		
		int prevEnd = 0;
		Boolean constFeature = false;
		for(Span span : this.dictCombinedSpan) {
			Integer start= span.getStart();
			Integer end= span.getEnd();
			// Spans are sorted and disjoint, so a token lying in the gap before this span cannot
			// be covered by any later span.
			if (index > prevEnd && index < start && start != 0) {
				break;
			}

			// The first token gets the bare span type, so a one-token span [s,s+1) never emits
			// END, and CONTINUE appears only for spans of three or more tokens.
			if (index == start) {
				String feature = span.getType();
				features.add(feature);
				constFeature = true;
				break;
			}
			if (index > start && index < end - 1) {
				String feature = "DICT_"+ span.getType() + "_CONTINUE";
				features.add(feature);
				constFeature = true;
				break;
			}
			if (index == end - 1) {
				String feature = "DICT_"+ span.getType() + "_END";
				features.add(feature);
				constFeature = true;
				break;
			}
			prevEnd = end;
		}
		
		this.memory = currentSentence;
		
	}
		
	@Override
	public void updateAdaptiveData(String[] tokens, String[] outcomes) {
			// nothing to do here
		}

	@Override
	public void clearAdaptiveData() {
			// nothing to do here
	}
}
