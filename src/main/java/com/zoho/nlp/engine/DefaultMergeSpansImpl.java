/*
 * Resolves overlapping spans to a non-overlapping set. It first keeps one span per start,
 * preferring the longest. A pass in start order then keeps spans clear of the current top, drops
 * spans nested in it, and drops both spans when one crosses the top's end.
 */
package com.zoho.nlp.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import opennlp.tools.util.Span;

public class DefaultMergeSpansImpl implements MergeSpansInterface {
	@Override
	public Span[] mergeSpans(Span[] rawSpanSet) {
		return mergeSpans(new HashSet<Span>(Arrays.asList(rawSpanSet)));
	}

	@Override
	public Span[] mergeSpans(Set<Span> rawSpanSet) {
		HashMap<Integer, Span> startIndexSpanMap = new HashMap<Integer, Span>();
		for(Span span : rawSpanSet) {
			Integer start = span.getStart();
			Integer end = span.getEnd();
			if(startIndexSpanMap.containsKey(start)) {
				Span holder = startIndexSpanMap.get(start);
				Integer holderEnd = holder.getEnd();
				if(end > holderEnd) {
					startIndexSpanMap.put(start, span);
				} else if(end.equals(holderEnd)) {
					// Two spans with the same extent and different types remove that start
					// altogether; a later span at the same start then enters as if new, so the
					// outcome depends on set iteration order.
					if(!span.getType().equals(holder.getType())) {
						startIndexSpanMap.remove(start);
					}
				}
			} else {
				startIndexSpanMap.put(start, span);
			}
		}
		
		List<Integer> keySet = new ArrayList<>(startIndexSpanMap.keySet());
		if(keySet.isEmpty()) {
			return new Span[0];
		}
		Collections.sort(keySet);

		List<Span> finalSpanList = new ArrayList<>();
		Span topSpan = null;

		Integer size = keySet.size();
		Set<Integer> skipKeySet = new HashSet<>();
		for(int i=0; i<size; i++) {
			Integer key = keySet.get(i);
			if(skipKeySet.contains(key)) {
				continue;
			}
			if(topSpan == null) {
				topSpan = startIndexSpanMap.get(key);
			} else {
				Span curSpan = startIndexSpanMap.get(key);
				Integer curStart = curSpan.getStart();
				Integer curEnd = curSpan.getEnd();
				Integer topEnd = topSpan.getEnd();

				if(curStart >= topEnd) {
					finalSpanList.add(topSpan);
					topSpan = curSpan;
				} else if(curStart < topEnd && curEnd > topEnd) {
					// Also skips later spans that start before the discarded top's end and end at
					// or after it, so none of them can become the next top.
					for(int j=i+1; j<size; j++) {
						Integer jKey = keySet.get(j);
						Span jSpan = startIndexSpanMap.get(jKey);
						Integer jStart = jSpan.getStart();
						Integer jEnd = jSpan.getEnd();
						if(jStart < topEnd && jEnd >= topEnd) {
							skipKeySet.add(jKey);
						}
					}
					topSpan = null;
				}
			}
		}
		if(topSpan != null) {
			finalSpanList.add(topSpan);
		}
		Span[] outputSpanArr =  finalSpanList.toArray(new Span[finalSpanList.size()]);
		Arrays.sort(outputSpanArr);
		return outputSpanArr;
	}
}
