/*
 * Merges NER spans that share a start token into one combined tag, lets a subclass settle each
 * combined tag from its neighbours, and turns the result back into spans. resolveNERConfusions
 * runs the steps in a fixed order: resetVariables, then identifyConfusionTypes. Only if some group
 * got a combined tag do convertToPattern, updateNERTags at each pattern position and
 * buildSpanFromPatternArr follow. The two flags and indexMap are instance state written by these
 * steps, and buildSpanFromPatternArr reads the span lengths that convertToPattern stored.
 */
package com.zoho.nlp.engine;

import com.zoho.nlp.raz.util.RAZConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import opennlp.tools.util.Span;

public abstract class ResolveConfusions {
	/**
	 * hasConfusingColumns is set for any group of spans sharing a start;
	 * hasResolvableConfusingColumns only when the group's tag mix maps to a combined tag.
	 */
	protected Boolean hasResolvableConfusingColumns, hasConfusingColumns;
	/**
	 * Maps a position in the pattern to the number of original tokens its span covered.
	 */
	HashMap<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
	
	public ResolveConfusions() {
		hasResolvableConfusingColumns = false;
		hasConfusingColumns = false;
		indexMap = new HashMap<Integer, Integer>();
	}
	
	/**
	 * Every resolveNERConfusions call starts here, so flags and indexMap from an earlier call do
	 * not carry over.
	 */
	public void resetVariables() {
		hasResolvableConfusingColumns = false;
		hasConfusingColumns = false;
		indexMap = new HashMap<Integer, Integer>();
	}

	public Boolean getHasConfusingColumns() {
		return hasConfusingColumns;
	}
	
	public Span[] resolveNERConfusions(String[] tokens, Span[] nerSpanArr) {
		resetVariables();
		nerSpanArr = identifyConfusionTypes(nerSpanArr);
		// When no group got a combined tag, the spans from identifyConfusionTypes are returned
		// without the pattern steps.
		if(hasResolvableConfusingColumns) {
			String pattern = convertToPattern(tokens, nerSpanArr);
			String[] patternArr = pattern.split("\\s+");
			for(int i=0; i < patternArr.length; i++) {
				patternArr = updateNERTags(patternArr, i);
			}
			nerSpanArr = buildSpanFromPatternArr(patternArr);
		}
		
		return nerSpanArr;
	}
	

	/**
	 * Sorting puts spans with equal starts next to each other. A run of two or more becomes one
	 * span with the first span's start and end when its tags form a known mix; a lone span is kept
	 * as it is.
	 */
	protected Span[] identifyConfusionTypes(Span[] nerSpanArr) {
		ArrayList<Span> updatedConflictSpanArr = new ArrayList<Span>();
		Arrays.sort(nerSpanArr);
		for(int i = 0;i<nerSpanArr.length;i++) {
			ArrayList<String> sameSpanArr = new ArrayList<String>();
			int prevStart = 0;
			Span span = nerSpanArr[i];
			int start = span.getStart();
			int end = span.getEnd();
			String type = span.getType();
			for (int j = i; j < nerSpanArr.length; j++) {
				Span currSpan = nerSpanArr[j];
				int currStart = currSpan.getStart();
				String currType = currSpan.getType();
				if(j == i) {
					prevStart = currStart;
				}
				if(currStart == prevStart) {
					sameSpanArr.add(currType);
				} else {
					break;
				}
			}
			if(sameSpanArr.size() > 1) {
				hasConfusingColumns = true;
				String newType = type;
				long confusingVal = 0;
				// Holds the last column-kind tag seen in the group, which becomes the prefix of
				// the combined tag.
				String columnType = null;
				// each tag kind adds to a different decimal digit, so the sum identifies the combination
				for (String sameType : sameSpanArr) {
					if(sameType.equals("measure") || sameType.equals("dimension") || sameType.equals("criteriaKey")) {
						confusingVal += 1;
						columnType = sameType;
					} else if(sameType.equals("function")) {
						confusingVal += 10;
					} else if(sameType.equals("criteria")) {
						confusingVal += 100;
					} else if(sameType.equals("datefunction")) {
						confusingVal += 1000;
					}
				}
				// Examples: measure plus function sums to 11 and gives measure_function; measure,
				// dimension and criteria give 102; two column tags alone give 2. Any other sum,
				// such as function plus criteria (110), adds no span, so that group is absent from
				// the result.
				if(confusingVal == 11) {
					hasResolvableConfusingColumns = true;
					newType = columnType + "_" + "function";
					Span newSpan = new Span(start, end, newType);
					updatedConflictSpanArr.add(newSpan);
				} else if(confusingVal == 101) {
					hasResolvableConfusingColumns = true;
					newType = columnType + "_" + "criteria";
					Span newSpan = new Span(start, end, newType);
					updatedConflictSpanArr.add(newSpan);
				} else if(confusingVal == 102) {
					hasResolvableConfusingColumns = true;
					newType = ResolveConfusionConstants.CONFUSING_TYPE_MEASURE_DIMENSION_CRITERIA;
					Span newSpan = new Span(start, end, newType);
					updatedConflictSpanArr.add(newSpan);
				} else if(confusingVal == 1001) {
					hasResolvableConfusingColumns = true;
					newType = columnType + "_" + "datefunction";
					Span newSpan = new Span(start, end, newType);
					updatedConflictSpanArr.add(newSpan);
				} else if(confusingVal == 2) {
					hasResolvableConfusingColumns = true;
					newType = ResolveConfusionConstants.CONFUSING_TYPE_MEASURE_DIMENSION;
					Span newSpan = new Span(start, end, newType);
					updatedConflictSpanArr.add(newSpan);
				}
				// Skips the other members of the group.
				i = i + sameSpanArr.size() - 1;
			} else {
				updatedConflictSpanArr.add(span);
			}
		}
		return updatedConflictSpanArr.toArray(new Span[updatedConflictSpanArr.size()]);
	}

	protected abstract String[] updateNERTags(String[] patternArr, int i);

	/**
	 * Replaces each span with its tag, keeps other tokens as words, and records each span's
	 * pattern position and length in indexMap. For [total, sales, by, region] with spans
	 * (0,2,measure_function) and (3,4,dimension), the pattern is measure_function by dimension and
	 * indexMap is {0: 2, 2: 1}. It expects spans sorted by start and checks only the next unused
	 * one.
	 */
	protected String convertToPattern(String[] tokens,Span[] nerSpanArr) {
		indexMap = new HashMap<Integer, Integer>();
		String pattern = "";
		int index = 0, indexChange = 0;
		for(int i=0;i<tokens.length;i++) {
			if(index < nerSpanArr.length) {
				int start = nerSpanArr[index].getStart();
				int end = nerSpanArr[index].getEnd();
				if(start == i) {
					String tag = nerSpanArr[index].getType();
					pattern += tag + " ";
					int spanLen = end - start;
					indexMap.put(i-indexChange, spanLen);
					// indexChange counts tokens absorbed into earlier spans, turning token
					// positions into pattern positions.
					indexChange += spanLen - 1;
					i = i + spanLen - 1;
					index++;
				} else {
					pattern += tokens[i] + " ";
				}
			} else {
				pattern += tokens[i] + " ";
			}
		}
		return pattern.trim();
	}
	
	/**
	 * Reverses convertToPattern: continuing that example, the resolved pattern [function, by,
	 * dimension] yields (0,2) and (3,4), each with probability 1.0. A position whose final tag is
	 * not in RAZConstants.EXISTING_NER_TAGS_ARR gets no span but still advances indexChange.
	 */
	protected Span[] buildSpanFromPatternArr(String[] patternArr) {
		ArrayList<Span> newNERSpanArr = new ArrayList<Span>();
		int indexChange = 0;
		for(int i=0;i<patternArr.length;i++) {
			if(indexMap.containsKey(i)) {
				int length = indexMap.get(i);
				if(RAZConstants.EXISTING_NER_TAGS_ARR.contains(patternArr[i])) {
					Span newSpan = new Span(i + indexChange, i + length + indexChange, patternArr[i],1.0);
					newNERSpanArr.add(newSpan);
				}
				indexChange += length -1;
			}
		}
		return newNERSpanArr.toArray(new Span[newNERSpanArr.size()]);
	}
	
	/**
	 * Collapses the three column kinds to column so neighbour checks treat them alike; other tags,
	 * combined ones included, pass through unchanged.
	 */
	protected String getType(String entity) {
		if(entity.equals("measure") || entity.equals("dimension") || entity.equals("criteriaKey")) {
			entity = ResolveConfusionConstants.TYPE_COLUMN;
		}
		return entity;
	}

	protected Boolean isConfusingTypeFunction(String entity) {
		if(entity.equals(ResolveConfusionConstants.CONFUSING_TYPE_MEASURE_FUNCTION) || entity.equals(ResolveConfusionConstants.CONFUSING_TYPE_DIMENSION_FUNCTION) || entity.equals(ResolveConfusionConstants.CONFUSING_TYPE_CK_FUNCTION)){
			return true;
		}
		return false;
	}
	
	protected Boolean isConfusingTypeColumn(String entity) {
		if(entity.equals(ResolveConfusionConstants.CONFUSING_TYPE_MEASURE_FUNCTION) || entity.equals(ResolveConfusionConstants.CONFUSING_TYPE_DIMENSION_FUNCTION) || entity.equals(ResolveConfusionConstants.CONFUSING_TYPE_CK_FUNCTION)){
			return true;
		}
		return false;
	}
	
	protected Boolean isConfusingTypeCriteria(String entity) {
		if(entity.equals(ResolveConfusionConstants.CONFUSING_TYPE_MEASURE_CRITERIA) || entity.equals(ResolveConfusionConstants.CONFUSING_TYPE_DIMENSION_CRITERIA) || entity.equals(ResolveConfusionConstants.CONFUSING_TYPE_CK_CRITERIA) || entity.equals(ResolveConfusionConstants.CONFUSING_TYPE_MEASURE_DIMENSION_CRITERIA)){
			return true;
		}
		return false;
	}
	
	protected Boolean isConfusingTypeDateFunction(String entity) {
		if(entity.equals(ResolveConfusionConstants.CONFUSING_TYPE_MEASURE_DATEFUNCTION) || entity.equals(ResolveConfusionConstants.CONFUSING_TYPE_DIMENSION_DATEFUNCTION) || entity.equals(ResolveConfusionConstants.CONFUSING_TYPE_CK_DATEFUNCTION)){
			return true;
		}
		return false;
	}
	
	protected Boolean isConfusingTypeMeasureAndDimension(String entity) {
		if (entity.equals(ResolveConfusionConstants.CONFUSING_TYPE_MEASURE_DIMENSION)) {
			return true;
		}
		return false;
	}
	
	/**
	 * A type naming both measure and dimension resolves to dimension, as does one naming no column
	 * kind.
	 */
	protected String getColumnType(String entity) {
		if(entity.contains("measure") && entity.contains("dimension")) return "dimension";
		if(entity.contains("measure")) return "measure";
		if(entity.contains("dimension")) return "dimension";
		if(entity.contains("criteriaKey")) return "criteriaKey";
		return "dimension";
	}
	
	/**
	 * Returns criteriaKey when the type names it, otherwise measure.
	 */
	protected String getFunctionColumnType(String entity){
		if(entity.contains("criteriaKey")) return "criteriaKey";
		return "measure";
	}
	
}
