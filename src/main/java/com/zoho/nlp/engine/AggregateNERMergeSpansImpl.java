/*
 * Merges spans from several match stages, letting higher-probability stages claim tokens first.
 * Spans are grouped by probability in descending order. Each level at or above the dictionary
 * threshold is screened against the spans kept so far by containsSpan and hasSubsumes. The
 * survivors are folded into a start-indexed map together with the kept spans, and an overlap pass
 * over that map yields the kept set for the next level. Kept spans above the low direct-match
 * threshold get the default dictionary probability before the final sort.
 */
package com.zoho.nlp.engine;

import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import opennlp.tools.util.Span;

public class AggregateNERMergeSpansImpl implements MergeSpansInterface {
	@Override
	public Span[] mergeSpans(Span[] rawSpanSet) {
		return mergeSpans(new HashSet<Span>(Arrays.asList(rawSpanSet)));
	}

	@Override
	public Span[] mergeSpans(Set<Span> rawSpanSet) {
		Span[] outputSpanArr = new Span[0];
		HashMap<Integer, ArrayList<Span>> startIndexSpanMap = new HashMap<Integer, ArrayList<Span>>();
		Double thresholdProbablilty = RAZUtil.getThresholdProbablilityForDictionaryMatches();
		Map<Double, ArrayList<Span>> probabilityVsSpanArrMap = getProbabilityBasedSpanMap(rawSpanSet);
		for(Map.Entry eachStageEntry : probabilityVsSpanArrMap.entrySet()) {
			Double stageProbablility = (Double) eachStageEntry.getKey();
			ArrayList<Span> stageSpanArr = (ArrayList<Span>) eachStageEntry.getValue();
			// Levels below the threshold are skipped entirely.
			if(stageProbablility >= thresholdProbablilty) {
				// The map is rebuilt from the spans kept so far, so new spans compete with them;
				// the sort is needed because containsSpan and hasSubsumes scan in ascending start
				// order.
				updateStartIndexMap(startIndexSpanMap, outputSpanArr);
				Arrays.sort(outputSpanArr);
				for(Span span : stageSpanArr) {
					if(!containsSpan(outputSpanArr, span, stageProbablility)) {
						Integer start = span.getStart();
						Integer end = span.getEnd();
						// Per start, only the longest span is kept; a span with an equal end and a
						// type different from the first in the list joins it, and a shorter one is
						// ignored.
						if (startIndexSpanMap.containsKey(start)) {
							ArrayList<Span> holder = startIndexSpanMap.get(start);
							Integer holderEnd = holder.get(0).getEnd();
							if (end > holderEnd) {
								ArrayList<Span> spanList = new ArrayList<Span>();
								spanList.add(span);
								startIndexSpanMap.put(start, spanList);
							} else if (end.equals(holderEnd)) {
								if (!span.getType().equals(holder.get(0).getType())) {
									ArrayList<Span> spanList = startIndexSpanMap.get(start);
									spanList.add(span);
								}
							}
						} else {
							ArrayList<Span> spanList = new ArrayList<Span>();
							spanList.add(span);
							startIndexSpanMap.put(start, spanList);
						}
					}
				}
				List<Integer> keySet = new ArrayList<>(startIndexSpanMap.keySet());
				// With nothing kept and nothing admitted, returns an empty array at once, without
				// looking at lower levels.
				if (keySet.isEmpty()) {
					return new Span[0];
				}
				Collections.sort(keySet);
				List<Span> finalSpanList = new ArrayList<>();
				Span topSpan = null;
				ArrayList<Span> topSpanArr = null;
				Integer size = keySet.size();
				Set<Integer> skipKeySet = new HashSet<>();
				for (int i = 0; i < size; i++) {
					Integer key = keySet.get(i);
					if(skipKeySet.contains(key)) {
						continue;
					}
					if (topSpan == null) {
						topSpanArr = startIndexSpanMap.get(key);
						topSpan = topSpanArr.get(0);
					} else {
						ArrayList<Span> curSpanArr = startIndexSpanMap.get(key);
						Span curSpan = curSpanArr.get(0);
						Integer curStart = curSpan.getStart();
						Integer curEnd = curSpan.getEnd();
						Integer topEnd = topSpan.getEnd();
						// Overlap pass in start order: a span starting at or after the top's end
						// flushes the top, and a span inside the top is dropped. A span crossing
						// the top's end drops both, along with every later span starting before
						// that end and ending at or after it. Example: (0,2), (1,3), (3,4) leaves
						// only (3,4).
						if (curStart >= topEnd) {
							finalSpanList.addAll(topSpanArr);
							topSpan = curSpan;
							topSpanArr = curSpanArr;
						} else if (curStart < topEnd && curEnd > topEnd) {
							for (int j = i + 1; j < size; j++) {
								Integer jKey = keySet.get(j);
								Span jSpan = startIndexSpanMap.get(jKey).get(0);
								Integer jStart = jSpan.getStart();
								Integer jEnd = jSpan.getEnd();
								if (jStart < topEnd && jEnd >= topEnd) {
									skipKeySet.add(jKey);
								}
							} 
							topSpan = null;
						}
					}
				}
				if (topSpan != null) {
					finalSpanList.addAll(topSpanArr);
				}
				outputSpanArr = finalSpanList.toArray(new Span[finalSpanList.size()]);
			}
		}
		
		outputSpanArr = getProbabilityUpdatedSpanArr(outputSpanArr);
		Arrays.sort(outputSpanArr);
		return outputSpanArr;
	}
	
	private Span[] getProbabilityUpdatedSpanArr(Span[] outputSpanArr) {
		Span[] updatedOutputSpanArr = new Span[outputSpanArr.length];
		for(int i=0; i<outputSpanArr.length; i++) {
			Span currSpan = outputSpanArr[i];
			if(currSpan.getProb() > RAZConstants.LOW_THRESHOLD_PROBABILITY_FOR_DICT_DIRECT_MATCH) {
				Span updatedSpan = new Span(currSpan.getStart(), currSpan.getEnd(), currSpan.getType(), RAZConstants.DEFAULT_DICTIONARY_PROB.doubleValue());
				updatedOutputSpanArr[i] = updatedSpan;
			} else {
				updatedOutputSpanArr[i] = currSpan;
			}
		}
		return updatedOutputSpanArr;
	}
	
	private void updateStartIndexMap(HashMap<Integer, ArrayList<Span>> startIndexSpanMap, Span[] nerSpanArr) {
		startIndexSpanMap.clear();
		for(Span span : nerSpanArr) {
			int start = span.getStart();
			if(startIndexSpanMap.containsKey(start)) {
				ArrayList<Span> spanArr = startIndexSpanMap.get(start);
				spanArr.add(span);
			} else {
				ArrayList<Span> spanArr = new ArrayList<Span>();
				spanArr.add(span);
				startIndexSpanMap.put(start, spanArr);
			}
		}
	}
	
	/**
	 * Returns true, meaning reject, when the new span overlaps some kept span, judged at the first
	 * overlapping one in sorted order. At a stage above the low direct-match threshold, it returns
	 * false instead if hasSubsumes allows the span. A span clear of every kept span, or an empty
	 * kept array, gives false.
	 */
	private Boolean containsSpan(Span[] nerSpanArr, Span newSpan, Double currentStageProbablility) {
		Boolean flag = Boolean.FALSE;
		int start = newSpan.getStart();
		int end = newSpan.getEnd();
		int nerSpanArrLen = nerSpanArr.length;
		for(int i=0; i<nerSpanArrLen; i++) {
			Span currSpan = nerSpanArr[i];
			int currSpanStart = currSpan.getStart();
			int currSpanEnd = currSpan.getEnd();
			if(start < currSpanStart) {
				if(end > currSpanStart) {
					if(currentStageProbablility > RAZConstants.LOW_THRESHOLD_PROBABILITY_FOR_DICT_DIRECT_MATCH) {
						if(hasSubsumes(nerSpanArr, i, newSpan)) {
							flag = Boolean.FALSE;
							break;
						}
					}
					flag = Boolean.TRUE;
					break;
				}
			} else if(start > currSpanStart) {
				if(start < currSpanEnd) {
					if(currentStageProbablility > RAZConstants.LOW_THRESHOLD_PROBABILITY_FOR_DICT_DIRECT_MATCH) {
						if(hasSubsumes(nerSpanArr, i, newSpan)) {
							flag = Boolean.FALSE;
							break;
						}
					}
					flag = Boolean.TRUE;
					break;
				}
			} else {
				if(currentStageProbablility > RAZConstants.LOW_THRESHOLD_PROBABILITY_FOR_DICT_DIRECT_MATCH) {
					if(hasSubsumes(nerSpanArr, i, newSpan)) {
						flag = Boolean.FALSE;
						break;
					}
				}
				flag = Boolean.TRUE;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * Scans kept spans from index until one starts at or after the new span's end. Returns false
	 * if any is identical to the new span, or has the new span's start or end strictly inside it,
	 * so true means the new span covers every span it overlaps. Example: kept (1,2) with new (0,3)
	 * gives true, and the overlap pass later drops (1,2) as contained.
	 */
	private Boolean hasSubsumes(Span[] nerSpanArr, int index, Span span) {
		Boolean isSubsume = Boolean.TRUE;
		int start = span.getStart();
		int end = span.getEnd();
		for(int i=index; i<nerSpanArr.length; i++) {
			Span currSpan = nerSpanArr[i];
			int currStart = currSpan.getStart();
			int currEnd = currSpan.getEnd();
			if(end <= currStart) {
				break;
			} else if((start == currStart) && (end == currEnd)) {
				isSubsume = Boolean.FALSE;
				break;
			} else if(end > currStart && end < currEnd) {
				isSubsume = Boolean.FALSE;
				break;
			} else if (start > currStart && start < currEnd) {
				isSubsume = Boolean.FALSE;
				break;
			} 
		}
		return isSubsume;
	}
	
	private Map<Double, ArrayList<Span>> getProbabilityBasedSpanMap(Set<Span> rawSpanSet) {
		// Reverse order makes iteration run from the highest probability down; spans of equal
		// probability share a list.
		Map<Double, ArrayList<Span>> probabilityBasedSpanMap = new TreeMap<Double, ArrayList<Span>>(Collections.reverseOrder());
		for(Span span : rawSpanSet) {
			Double probability = span.getProb();
			ArrayList<Span> spanArr = null;
			if(probabilityBasedSpanMap.containsKey(probability)) {
				spanArr = probabilityBasedSpanMap.get(probability);
				spanArr.add(span);
			} else {
				spanArr = new ArrayList<Span>();
				spanArr.add(span);
				probabilityBasedSpanMap.put(probability, spanArr);
			}
		}
		return probabilityBasedSpanMap;
	}
}
