package com.zoho.nlp.engine;

import com.zoho.nlp.raz.util.RAZConstants;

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

/*
 * Class to merge the spans and removing overlapping spans with low probablility.
 * If two tokens of like probality
 *  1.Choose the one that starts before
 *  2.choose the one that pertains to non overlapping span
 * 
 */
public class TranslationNERMergeSpansImpl implements MergeSpansInterface {

	/*
	 * Method to receive input as an Array and get set of Spans and pass it to another function
	 */
	@Override
	public Span[] mergeSpans(Span []rawSpanArr) {
		// Spans that are equal by Span.equals collapse into one, and input order is lost.
		return mergeSpans(new HashSet<Span>(Arrays.asList(rawSpanArr)));
	}

	/*
	 * Word Based Merge Spans 
	 */
	@Override
	public Span[] mergeSpans(Set<Span> rawSpanSet) {
		Span[] outputSpanArr = new Span[0];
		HashMap<Integer, ArrayList<Span>> startIndexSpanMap = new HashMap<Integer, ArrayList<Span>>();
		/* Setting up threshold Probability for NER Span Merging*/
		Double thresholdProbablilty = RAZConstants.THRESHOLD_DICTIONARY_PARTIAL_MATCH_PROBABILITY;
		// Stages are iterated from the highest probability down, so spans accepted earlier take
		// priority.
		Map<Double, ArrayList<Span>> probabilityVsSpanArrMap = getProbabilityBasedSpanMap(rawSpanSet);
		/* Looping through each Stage*/
		for(Map.Entry eachStageEntry : probabilityVsSpanArrMap.entrySet()) {
			Double stageProbablility = (Double) eachStageEntry.getKey();
			ArrayList<Span> stageSpanArr = (ArrayList<Span>) eachStageEntry.getValue();
			/* Only Spans with stage probablity greater than or equal to the threshold probablity will be considered for validation*/
			if(stageProbablility >= thresholdProbablilty) {
				// The map is rebuilt from the spans accepted so far, so this stage's spans compete
				// with them.
				updateStartIndexMap(startIndexSpanMap, outputSpanArr);
				// containsSpan and hasSubsumes scan this array in start order.
				Arrays.sort(outputSpanArr);
				/* Looping through each Span of the Current Stage Set*/
				for(Span span: stageSpanArr) {
					/* Checking & appending current Span to the output Span Array*/
					if(!containsSpan( outputSpanArr, span,stageProbablility)){
						Integer start = span.getStart();
						Integer end = span.getEnd();
						// For each start only the longest span is kept. Spans with the same end
						// are all kept only when their types differ.
						if(startIndexSpanMap.containsKey(start)){
							ArrayList<Span> holder = startIndexSpanMap.get(start);
							Integer holderEnd = holder.get(0).getEnd();
							if(end > holderEnd){
								ArrayList<Span> spanList = new ArrayList<Span>();
								spanList.add(span);
								startIndexSpanMap.put(start, spanList);
							}else if(end.equals(holderEnd)){
								if(!(span.getType().equals(holder.get(0).getType()))){
									ArrayList<Span> spanList = startIndexSpanMap.get(start);
									spanList.add(span);
								}
							}
						}else{
							ArrayList<Span> spanList = new ArrayList<Span>();
							spanList.add(span);
							startIndexSpanMap.put(start, spanList);
						}
					}
				}
				List<Integer> keySet = new ArrayList<Integer>(startIndexSpanMap.keySet());
				// When no span has been accepted yet, an empty array is returned at once.
				if(keySet.isEmpty()){
					return new Span[0];
				}
				Collections.sort(keySet);
				List<Span> finalSpanList = new ArrayList<Span>();
				Span topSpan = null;
				ArrayList<Span> topSpanArr = null;
				Integer size = keySet.size();
				Set<Integer> skipKeySet = new HashSet<Integer>();
				// This is a sweep in start order, with topSpan as the pending span. A span
				// starting at or after topEnd flushes the pending span. A span nested inside it,
				// such as [1,3) within [0,4), is dropped.
				for(int i=0; i< size; i++){
					Integer key = keySet.get(i);
					if(!skipKeySet.contains(key)){
						if(topSpan == null){
							topSpanArr = startIndexSpanMap.get(key);
							topSpan = topSpanArr.get(0);
							
						}else{
							ArrayList<Span> curSpanArr = startIndexSpanMap.get(key);
							Span curSpan = curSpanArr.get(0);
							Integer curStart = curSpan.getStart();
							Integer curEnd = curSpan.getEnd();
							Integer topEnd = topSpan.getEnd();
							if(curStart >= topEnd){
								finalSpanList.addAll(topSpanArr);
								topSpan = curSpan;
								topSpanArr = curSpanArr;
							
							}else if(curStart < topEnd){
								
								// The spans cross, for example [0,3) and [2,5). Both are dropped,
								// along with later spans that start before 3 and end at or after
								// 3. The next unskipped key becomes the new pending span.
								if(curEnd > topEnd){
									for(int j=i+1; j< size; j++){
										Integer jKey = keySet.get(j);
										Span jSpan = startIndexSpanMap.get(jKey).get(0);
										Integer jStart = jSpan.getStart();
										Integer jEnd = jSpan.getEnd();
										if(jStart < topEnd){
											if(jEnd >= topEnd){
												skipKeySet.add(jKey);
											}
										}
									}
									topSpan = null;
								}
							}
						}
					}
				}
				// The span still pending at the end of the sweep is kept.
				if(topSpan != null){
					finalSpanList.addAll(topSpanArr);
				}
				// This replaces the previous output; earlier spans survive only through the map.
				outputSpanArr = finalSpanList.toArray(new Span[finalSpanList.size()]);
			}
		}
		// The rewrite runs once, after every stage has been merged.
		outputSpanArr = getProbabilityUpdatedSpanArr(outputSpanArr);
		Arrays.sort(outputSpanArr);
		return outputSpanArr;
	}

	/*
	 * Filter the spans which are having confidence score greater than
	 * the DICT direct match threshold confidence score, then
	 * set their confidence score to the default dictionary probability
	 */
	private Span[] getProbabilityUpdatedSpanArr(Span[] outputSpanArr) {
		Span[] updatedOutputSpanArr = new Span[outputSpanArr.length];
		for(int i = 0; i < outputSpanArr.length; i++) {
			Span currSpan = outputSpanArr[i];
			if(currSpan.getProb() > RAZConstants.LOW_THRESHOLD_PROBABILITY_FOR_DICT_DIRECT_MATCH) {
				// The span keeps its start, end and type; only the probability is replaced.
				Span updatedSpan = new Span(currSpan.getStart(), currSpan.getEnd(), currSpan.getType(), RAZConstants.DEFAULT_DICTIONARY_PROB.doubleValue());
				updatedOutputSpanArr[i] = updatedSpan;
			}else {
				updatedOutputSpanArr[i] = currSpan;
			}
		}
		return updatedOutputSpanArr;
	}
	/*
	 * Fil startIndexSpanMap based on span in  nerSpanArr
	 */
	private void updateStartIndexMap(HashMap<Integer, ArrayList<Span>> startIndexSpanMap, Span[] nerSpanArr) {
		// Cleared so that the map mirrors nerSpanArr exactly.
		startIndexSpanMap.clear();
		for(Span span: nerSpanArr){
			int start = span.getStart();
			if(startIndexSpanMap.containsKey(start)){
				ArrayList<Span> spanArr = startIndexSpanMap.get(start);
				spanArr.add(span);
			}else{
				ArrayList<Span> spanArr = new ArrayList<Span>();
				spanArr.add(span);
				startIndexSpanMap.put(start, spanArr);
			}
		}
	}

	/*
	 * Return true if the new span overlaps any span in the given set,
	 * except when the stage probability is above the DICT direct match threshold
	 * and the new span subsumes the overlapped spans.
	 * Otherwise, return false.
	 */
	private Boolean containsSpan(Span[] nerSpanArr, Span newSpan, Double currentStageProbablility) {
		Boolean flag = Boolean.FALSE;
		int start = newSpan.getStart();
		int end = newSpan.getEnd();
		int nerSpanArrLen =nerSpanArr.length;
		for(int i = 0; i < nerSpanArrLen; i++) {
			Span currSpan = nerSpanArr[i];
			int currSpanStart = currSpan.getStart();
			int currSpanEnd = currSpan.getEnd();
			// Existing spans that lie wholly before or after the new span are passed over. Any
			// overlap returns at once, so an empty array gives false.
			if(start < currSpanStart) {
				if(end > currSpanStart){
					// Only in a high-confidence stage can a span that strictly covers earlier
					// spans be accepted, for example [0,5) over [1,3). The sweep then drops the
					// nested span.
					if(currentStageProbablility > RAZConstants.LOW_THRESHOLD_PROBABILITY_FOR_DICT_DIRECT_MATCH && hasSubsumes(nerSpanArr, i, newSpan)) {
						return Boolean.FALSE;
					}
					return Boolean.TRUE;
				}
				continue;
			}else {
				// Reached only when the starts are equal, which always counts as an overlap.
				if(start <= currSpanStart) {
					if(currentStageProbablility > RAZConstants.LOW_THRESHOLD_PROBABILITY_FOR_DICT_DIRECT_MATCH && hasSubsumes(nerSpanArr, i, newSpan)) {
						return Boolean.FALSE;
					}
					return Boolean.TRUE;
				}
				if(start < currSpanEnd) {
					if(currentStageProbablility > RAZConstants.LOW_THRESHOLD_PROBABILITY_FOR_DICT_DIRECT_MATCH && hasSubsumes(nerSpanArr, i, newSpan)) {
						return Boolean.FALSE;
					}
					return Boolean.TRUE;
				}
			}
		}
		return flag;
	}

	/*
	 * Return true if the new span strictly covers every following NER span it overlaps,
	 * else return false
	 */
	private Boolean hasSubsumes(Span[] nerSpanArr, int index, Span span) {
		Boolean isSubsume = Boolean.TRUE;
		int start = span.getStart();
		int end = span.getEnd();
		// The loop stops at the first span starting at or after the new span's end, which relies
		// on nerSpanArr being sorted by start.
		for(int i = index; i < nerSpanArr.length; i++) {
			Span currSpan = nerSpanArr[i];
			int currStart = currSpan.getStart();
			int currEnd = currSpan.getEnd();
			if(end <= currStart) {
				break;
			}
			// An identical span, or one that only partly overlaps, such as [3,7) against [0,5), is
			// not subsumed.
			if(start == currStart && end == currEnd) {
				isSubsume = Boolean.FALSE;
				break;
			}
			else if(end > currStart && end < currEnd) {
				isSubsume = Boolean.FALSE;
				break;
			}
			else if (start > currStart && start < currEnd) {
				isSubsume = Boolean.FALSE;
				break;
			}
		}
		return isSubsume;
	}

	/*
	 * For a given set of NER spans, Returns spans of each stage grouped by probability, highest first
	 */
	private Map<Double, ArrayList<Span>> getProbabilityBasedSpanMap(Set<Span> rawSpanSet) {
		// The reverse order puts the highest probability first. Spans with exactly the same
		// probability share one stage.
		Map<Double, ArrayList<Span>> probabilityBasedSpanMap = new TreeMap<Double, ArrayList<Span>>(Collections.reverseOrder());
		for(Span span: rawSpanSet) {
			Double probability = span.getProb();
			ArrayList<Span> spanArr = null;
			if(probabilityBasedSpanMap.containsKey(probability)) {
				spanArr = probabilityBasedSpanMap.get(probability);
				spanArr.add(span);
			}else {
				spanArr = new ArrayList<Span>(); spanArr.add(span);
				probabilityBasedSpanMap.put(probability, spanArr);
			}
		}
		return probabilityBasedSpanMap;
	}
}
