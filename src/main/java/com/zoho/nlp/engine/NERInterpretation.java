/*
 * Turns NER and dictionary spans for a sentence into final tags. Spans typed "other" are dropped,
 * a ResolveConfusions strategy settles conflicting tags, function spans are checked against
 * EntityFunction, and criteria keys may be replaced by dictionary columns. Only types listed in
 * RAZConstants.EXISTING_NER_TAGS_ARR are returned. Each public entry calls resetVariables on the
 * strategy before resolveNERConfusions, and interpretNERTags reads getHasConfusingColumns only
 * after that. resolveConfusions runs the same steps without the tag interpretation.
 */
package com.zoho.nlp.engine;

import com.zoho.nlp.raz.interpretation.EntityFunction;
import com.zoho.nlp.raz.util.RAZConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import opennlp.tools.util.Span;

public class NERInterpretation {
	
	/**
	 * The strategy used for conflict resolution. It is ResolveConfusionsForAggregateNER unless
	 * another one is passed to the constructor.
	 */
	ResolveConfusions resolveConfusionsImpl;
	
	public NERInterpretation() {
		resolveConfusionsImpl = new ResolveConfusionsForAggregateNER();
	}
	
	public NERInterpretation(ResolveConfusions resolveConfusionsImpl) {
		this.resolveConfusionsImpl = resolveConfusionsImpl;
	}

	public Span[] interpretNERTags(String[] tokens, Span[] conflictsRemovedSpanArr, Span[] dictSpanArr, Span[] nerModelSpanArr) {
		
		//remove other tags
		conflictsRemovedSpanArr = removeOtherTags(conflictsRemovedSpanArr);
		// Model spans are filtered too, because getInterpretedTags may add them back to fill gaps.
		nerModelSpanArr = removeOtherTags(nerModelSpanArr);
		
		//Resolve below confusions, column names and function
		resolveConfusionsImpl.resetVariables();
		// Only the conflict-free spans are resolved; the dictionary and model spans serve later as
		// references.
		Span[] nerSpanArrWithResolvedConfusions = resolveConfusionsImpl.resolveNERConfusions(tokens, conflictsRemovedSpanArr);
		
		//Changes tags according to the column names after performing confusions
		Span[] outputNerSpanArr = getInterpretedTags(tokens, nerSpanArrWithResolvedConfusions, dictSpanArr, nerModelSpanArr);
		
		//Remove unwanted tags
		return removeUnWantedTags(outputNerSpanArr);
		
	}
	
	public Span[] resolveConfusions(String[] tokens, Span[] spanArr) {
		
		//remove other tags
		spanArr = removeOtherTags(spanArr);
		
		//Resolve below confusions, column names and function
		resolveConfusionsImpl.resetVariables();
		Span[] spanArrWithResolvedConfusions = resolveConfusionsImpl.resolveNERConfusions(tokens, spanArr);	
				
		//Remove unwanted tags
		return removeUnWantedTags(spanArrWithResolvedConfusions);
	}
	
	private Span[] removeUnWantedTags(Span[] spanArr) {
		ArrayList<Span> newNERSpanArr = new ArrayList<>();
		for(Span span: spanArr) {
			// Any span whose type is not listed is dropped, including spans produced by the
			// earlier steps.
			if(RAZConstants.EXISTING_NER_TAGS_ARR.contains(span.getType())) {
				newNERSpanArr.add(span);
			}
		}
		
		return newNERSpanArr.toArray(new Span[newNERSpanArr.size()]);
	}

	public Span[] removeOtherTags(Span[] nerSpanArr) {
		
		ArrayList<Span> nerSpanList = new ArrayList<Span>();

		for(Span span: nerSpanArr) {
			
			String type = span.getType();		
			// Every span must carry a type, since a null type throws a NullPointerException here.
			if(!type.equals("other")) {
				nerSpanList.add(span);
			} 
		}
		
		
		return nerSpanList.toArray(new Span[nerSpanList.size()]);
	}
	
	private Span[] getInterpretedTags(String tokens[], Span[] nerSpanArrWithResolvedConfusions, Span[] dictSpanArr, Span[] nerModelSpanArr) {
		
		// When the strategy reports confusing columns, model spans that overlap no resolved span
		// are added. Each added span also blocks later model spans that overlap it, because the
		// check runs against the growing list.
		if(resolveConfusionsImpl.getHasConfusingColumns()) {
			ArrayList<Span> updatedNEROutputSpanArr = new ArrayList<Span>(Arrays.asList(nerSpanArrWithResolvedConfusions));
			
			Collections.sort(updatedNEROutputSpanArr);
			for(Span span : nerModelSpanArr) {
				if(isValidSpan(span, updatedNEROutputSpanArr)) {
					updatedNEROutputSpanArr.add(span);
				}
			}
			
			// The array is replaced only if at least one model span was added.
			if(updatedNEROutputSpanArr.size() > nerSpanArrWithResolvedConfusions.length) {
				nerSpanArrWithResolvedConfusions = updatedNEROutputSpanArr.toArray(new Span[updatedNEROutputSpanArr.size()]);
			}
		}
		
		Boolean hasColumns = Boolean.FALSE;
		Boolean hasCriteriaKeyColumn = Boolean.FALSE;
		ArrayList<Span> updatedSpanArr = new ArrayList<Span>();
		for(Span span : nerSpanArrWithResolvedConfusions) {
			String type = span.getType();
			int start = span.getStart();
			int end = span.getEnd();
			if(type.equals("dimension") || type.equals("measure")) {
				hasColumns = Boolean.TRUE;
				
			} else if(type.equals("criteriaKey")) {
				hasCriteriaKeyColumn = Boolean.TRUE;
			}
			
			if(type.equals("function")) {
				String val = "";
				// Joins the covered tokens with single spaces. For example, span [1,3) over
				// ["show","total","sales"] gives "total sales".
				for(int i=start;i<end;i++) {
					val +=tokens[i]+" ";
				}
				val = val.trim();
				
				// a function span that is not a known function becomes a criteria span
				if(!EntityFunction.isValidFunction(val)) {
					// The boundaries are kept; only the type and probability change.
					Span updatedSpan = new Span(start, end, "criteria", RAZConstants.DEFAULT_DICTIONARY_PROB);
					updatedSpanArr.add(updatedSpan);	
				} else {
					updatedSpanArr.add(span);
				}

			} else {
				updatedSpanArr.add(span);
			}
			
			
			
		}
		
		nerSpanArrWithResolvedConfusions = updatedSpanArr.toArray(new Span[updatedSpanArr.size()]);
		
		if(!hasColumns && hasCriteriaKeyColumn) {
			// if sentence doesn't has any columns and sentence has criteria key with dimension or measure, then change criteria key to dimension or measure.
			Arrays.sort(nerSpanArrWithResolvedConfusions);		
			// Both arrays are sorted so the inner scan can stop at the first dictionary span that
			// starts after the current span ends. dictSpanArr is the caller's array and is sorted
			// in place. For example, criteriaKey [3,5) is replaced by a dimension span [3,5), and
			// a dictionary span at [6,7) ends the scan.
			Arrays.sort(dictSpanArr);
			
			for(int i=0 ; i<nerSpanArrWithResolvedConfusions.length ; i++) {
				Span span = nerSpanArrWithResolvedConfusions[i];
				int start = span.getStart();
				int end = span.getEnd();
				
				String nerSpanType = span.getType();
				
				if(nerSpanType.equals("criteriaKey")) {
					for(int j=0 ; j<dictSpanArr.length; j++) {
						Span dictSpan = dictSpanArr[j];
						int dictStart = dictSpan.getStart();
						int dictEnd = dictSpan.getEnd();
						String dictType = dictSpan.getType();
						
						// Only exact boundary matches count. If several dimension or measure
						// dictionary spans share the boundaries, the last one in sorted order
						// wins, because the loop keeps going after a replacement.
						if(start == dictStart && end == dictEnd) {
							
							if(dictType.equals("dimension") || dictType.equals("measure") ) {
								nerSpanArrWithResolvedConfusions[i] = dictSpan;					
							}
						} else if(end < dictStart) {
							//No further checking is required
							break;
						}
					}
				}
			}
		}
		
		// A final sort keeps the output in start order whichever branches ran.
		Arrays.sort(nerSpanArrWithResolvedConfusions);
		
		return nerSpanArrWithResolvedConfusions;
	}
	
	// a span is valid only if it does not overlap any of the output spans
	private static Boolean isValidSpan(Span span,	ArrayList<Span> nerOutputSpanArr) {
		Boolean flag = Boolean.TRUE;
		
		for(Span eachOutputSpan : nerOutputSpanArr) {
			
			int start = eachOutputSpan.getStart();
			int end = eachOutputSpan.getEnd();
			
			int dictStart = span.getStart();
			int dictEnd = span.getEnd();
			
			// Against an output span [2,4): candidate [0,2) ends at 2 and passes, [1,3) overlaps
			// and fails, [4,6) starts at 4 and passes, and any candidate starting at 2 fails. The
			// loop stops at the first overlap, and an empty list makes every candidate valid.
			if(dictStart < start) {
				if(dictEnd <= start) {
					continue;
				} else {
					flag = Boolean.FALSE;
				}
				
			} else if(dictStart > start) {
				if(dictStart>=end) {
					continue;
				} else {
					flag = Boolean.FALSE;
				}
			} else {
				flag = Boolean.FALSE;
			}
			
			break;
		}
		
		return flag;
	}

}
