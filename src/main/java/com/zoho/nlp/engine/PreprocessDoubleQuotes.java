/*
 * Rewrites a tokenized query so that each double-quoted value becomes one token, finds dictionary
 * spans on the rewritten tokens, and later maps spans between rewritten and original token
 * positions. The private getPreProcessedInfo does the merge. For each merged token it records how
 * many original tokens sat before it (a standalone opening quote), inside it, and after it (a
 * standalone closing quote). The two public overloads differ only in the dictionary lookup they
 * plug in. The two maps in the returned PreProcessedInfo must later be passed, with
 * hasDoubleQuotes, to getAutoSuggestSpanArr or rebuildOutputSpanArr.
 */
package com.zoho.nlp.engine;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.raz.util.DataModelProcessorUtil;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.Function;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class PreprocessDoubleQuotes {
	
	private PreProcessedInfo preProcessedInfo = null;
	private static final String DOUBLE_QUOTE_PATTERN = "\"";
	private static final Logger LOGGER = Logger.getLogger(PreprocessDoubleQuotes.class.getName());
	
	/**
	 * Dictionary spans for the rewritten tokens come from RAZUtil: date spans and string-criteria
	 * spans are found first and passed together to getDictSpans as the spans already found.
	 */
	public PreProcessedInfo getPreProcessedInfo(String[] tokens, Boolean usePartialDictMatches, Long dbID, Long clusterID, HttpServletRequest request) {
		return getPreProcessedInfo(tokens, preProcessedTokens -> {
			ArrayList<Span> existingDictSpanArr = new ArrayList<Span>();
			Span[] dateNERSpanArr = RAZUtil.getDateDictSpans(preProcessedTokens, request);
			existingDictSpanArr.addAll(Arrays.asList(dateNERSpanArr));
			Span[] stringCriteriaNERSpanArr = RAZUtil.getStringCriteriaDictSpans(preProcessedTokens, request);
			existingDictSpanArr.addAll(Arrays.asList(stringCriteriaNERSpanArr));
			return RAZUtil.getDictSpans(preProcessedTokens, existingDictSpanArr.toArray(new Span[existingDictSpanArr.size()]), dbID, clusterID, request, usePartialDictMatches);
		});
	}

	/**
	 * The same preprocessing for a data model given as DBDetails: the dictionary spans come from
	 * NLPUtil instead of RAZUtil.
	 */
	public PreProcessedInfo getPreProcessedInfo(String[] tokens, Boolean usePartialDictMatches, DBDetails dbDetails) {
		return getPreProcessedInfo(tokens, preProcessedTokens -> {
			ArrayList<Span> existingDictSpanArr = new ArrayList<Span>();
			existingDictSpanArr.addAll(Arrays.asList(NLPUtil.getDateDictSpans(preProcessedTokens)));
			existingDictSpanArr.addAll(Arrays.asList(NLPUtil.getStringCriteriaDictSpans(preProcessedTokens)));
			return NLPUtil.getDictSpans(preProcessedTokens, existingDictSpanArr.toArray(new Span[existingDictSpanArr.size()]), dbDetails, usePartialDictMatches);
		});
	}

	/**
	 * Merges quoted values, then runs dictSpansFinder on the merged tokens. Example: tokens [show,
	 * "new, york", sales] give the query show new_york sales. The output map gets key 1 (the
	 * merged token's new index) with current change 1, and the autosuggest map gets key 1 (the
	 * first quoted word's original index) with the same counts.
	 */
	private PreProcessedInfo getPreProcessedInfo(String[] tokens, Function<String[], Span[]> dictSpansFinder) {
		String[] preProcessedTokens = tokens;
		HashMap<Integer, DoubleQuotesChangeInfo> autosuggestSpanRebuildMap =  new HashMap<Integer, DoubleQuotesChangeInfo>(); //used to rebuild spanarr for auto suggestion
		HashMap<Integer, DoubleQuotesChangeInfo> nerOutputSpanRebuildMap =  new HashMap<Integer, DoubleQuotesChangeInfo>(); //used to rebuild spanarr for the output of the NER
		String query = DataModelProcessorUtil.arrayToString(tokens);
		Boolean hasDoubleQuotes = false;
		String preProcessedQuery = query;
		String stemmedPreProcessedQuery = "";
		
		if(query.contains(DOUBLE_QUOTE_PATTERN)) {
			String updatedSentence = "";
			hasDoubleQuotes = true;
			// start and end bound the quoted words in original positions, end exclusive.
			// prevChange and nextChange count dropped standalone quote tokens. doubleQuoteCount
			// runs 0, 1, 2 and resets after each closed value. currentIndex is the next token's
			// index in the rewritten query.
			int prevChange = 0, currentChange = 0, nextChange = 0, start = 0, end = 0, doubleQuoteCount = 0, currentIndex = 0;
			String currentReplacableToken = "";
			for(int i=0;i<tokens.length;i++) {
				String currenToken = tokens[i].trim();
				Boolean isTokenContainsDoubleQuotes = false;
				// A bare quote token opens a value when none is open and is skipped, so it adds no
				// word; otherwise it closes the open value, with end set to its own index.
				if(currenToken.equals(DOUBLE_QUOTE_PATTERN)) {
					if(doubleQuoteCount == 0) {
						prevChange++;
						start = i+1;
						doubleQuoteCount++;
						continue;
					} else {
						nextChange++;
						end = i;
						doubleQuoteCount++;
					}
				} else {
					// A quote glued to a word opens or closes the value on that word; a word like
					// "abc" does both, going from count 0 to 2 in one step.
					if(currenToken.startsWith(DOUBLE_QUOTE_PATTERN)) {
						start = i;
						doubleQuoteCount++;
						isTokenContainsDoubleQuotes = true;
					}
					if(currenToken.endsWith(DOUBLE_QUOTE_PATTERN)) {
						end = i+1;
						doubleQuoteCount++;
						isTokenContainsDoubleQuotes = true;
					}
				}
				if(isTokenContainsDoubleQuotes && doubleQuoteCount == 1) {
					currentReplacableToken += getPreprocessedToken(tokens[i]) + " ";
				} else if(doubleQuoteCount == 1) {
					currentReplacableToken += tokens[i] + " ";
				} else if(doubleQuoteCount == 2) {
					if(isTokenContainsDoubleQuotes) {
						currentReplacableToken += getPreprocessedToken(tokens[i]) + " ";
					}
					// currentChange is the number of extra original words folded into the merged
					// token: for [show, ", new, york, ", sales], start is 2 and end is 4, so it is
					// 1, with prevChange and nextChange each 1.
					currentChange = end-start -1 ;
					// Whitespace between the quoted words becomes underscores, so the later split
					// on whitespace keeps the value as one token.
					updatedSentence += currentReplacableToken.trim().replaceAll("\\s+", "_") + " ";
					// The output map is keyed by the merged token's position in the rewritten
					// query, the autosuggest map by the original position of the first quoted
					// word.
					addToMap(currentIndex, prevChange, currentChange, nextChange, nerOutputSpanRebuildMap);
					addToAutoSuggestMap(start, prevChange, currentChange, nextChange, autosuggestSpanRebuildMap);
					currentIndex++;
					prevChange = 0;
					currentChange = 0;
					nextChange = 0;
					start = 0;
					end = 0;
					doubleQuoteCount = 0;
					currentReplacableToken = "";
				} else {
					updatedSentence += tokens[i] + " ";
					currentIndex++;
				}
			}
			if(doubleQuoteCount == 1) {
				// The open value's words stay separated by spaces, so after the split they remain
				// separate tokens; currentChange and nextChange are 0 here, so only a standalone
				// opening quote yields an entry.
				updatedSentence += currentReplacableToken.trim();
				addToMap(currentIndex, prevChange, currentChange, nextChange, nerOutputSpanRebuildMap); // if string criteria appears at the end but value is unclosed
			}
			preProcessedQuery = updatedSentence.trim();
			preProcessedTokens = preProcessedQuery.split("\\s+");
		}
		
		// Stemming and the dictionary lookup both work on the rewritten query, so their spans are
		// in rewritten-token positions.
		stemmedPreProcessedQuery = DataModelProcessorUtil.getStemmedValue(preProcessedQuery);
		
		Span[] dictSpans = dictSpansFinder.apply(preProcessedTokens);
		PreProcessedInfo preProcessedInfo = new PreProcessedInfo(preProcessedQuery, stemmedPreProcessedQuery, preProcessedTokens, autosuggestSpanRebuildMap, nerOutputSpanRebuildMap, hasDoubleQuotes, dictSpans);
		return preProcessedInfo;
	}

	private String getPreprocessedToken(String token) {
		return token.replaceAll("\"", "").trim();
	}
	
	/**
	 * Entries are made only when some count is nonzero, so a value quoted within one word, like
	 * "abc", leaves no entry.
	 */
	private void addToMap(int currentIndex, int prevChange, int currentChange, int nextChange, HashMap<Integer, DoubleQuotesChangeInfo> nerOutputSpanRebuildMap){
		if(prevChange > 0 || currentChange > 0 || nextChange > 0) {
			DoubleQuotesChangeInfo indexInfo = new DoubleQuotesChangeInfo(prevChange, currentChange, nextChange);
			nerOutputSpanRebuildMap.put(currentIndex, indexInfo);
		}
	}

	private void addToAutoSuggestMap(int start, int prevChange, int tokenLength, int nextChange, HashMap<Integer, DoubleQuotesChangeInfo> autosuggestSpanRebuildMap){
		if(prevChange > 0 || tokenLength > 0 || nextChange > 0) {
			DoubleQuotesChangeInfo indexInfo = new DoubleQuotesChangeInfo(prevChange, tokenLength, nextChange);
			autosuggestSpanRebuildMap.put(start, indexInfo);
		}
	}
	
	public Span[] getAutoSuggestSpanArr(String[] tokensArr, Span[] autoSuggestSpanArr, Boolean hasDoubleQuotes, HashMap<Integer, DoubleQuotesChangeInfo> autosuggestSpanRebuildMap) {
		Span[] updatedNERSpanArr = rebuildSpanArr(autosuggestSpanRebuildMap, tokensArr, autoSuggestSpanArr, false, hasDoubleQuotes);
		return updatedNERSpanArr;
	}
	
	public Span[] rebuildOutputSpanArr(String[] tokensArr, Span[] nerSpanArr, HashMap<Integer, DoubleQuotesChangeInfo> nerOutputSpanRebuildMap, Boolean hasDoubleQuotes) {
		Span[] updatedNERSpanArr = rebuildSpanArr(nerOutputSpanRebuildMap, tokensArr, nerSpanArr, true, hasDoubleQuotes);
		return updatedNERSpanArr;
	}

	/**
	 * Walks token positions, shifting each span by indexChange, the net number of tokens merged
	 * away before it. With isAddition true, spans over rewritten tokens widen to original
	 * positions; otherwise spans over original tokens narrow. With map {1: (0,1,0)}, rewritten
	 * span (1,2) becomes (1,3) and a later (2,3) becomes (3,4). In the other direction, (1,3)
	 * becomes (1,2).
	 */
	private Span[] rebuildSpanArr(HashMap<Integer, DoubleQuotesChangeInfo> rebuildingMap, String[] tokensArr, Span[] spanArr, Boolean isAddition, Boolean hasDoubleQuotes) {
		if(hasDoubleQuotes) {
			int indexChange = 0;
			// Arrays.sort reorders the caller's array in place; the order lets one forward pass
			// match each span by its start.
			Arrays.sort(spanArr);
			ArrayList<Span> updatedNERSpanArr = new ArrayList<>();
			int spanArrIndex = 0;
			for(int i=0;i<tokensArr.length;i++) {
				if(spanArrIndex < spanArr.length && spanArr[spanArrIndex].getStart() == i) {
					Span span = spanArr[spanArrIndex];
					int start = span.getStart();
					int end = span.getEnd();
					String type = span.getType();
					int prevChange = 0, currChange = 0, nextChange = 0;
					// When one span covers several map keys, quotes between them fall inside the
					// span: only the first key's previous count shifts the start and only the last
					// key's next count stays outside the end.
					for(int j = start; j < end; j++) {
						if(rebuildingMap.containsKey(j)) {
							DoubleQuotesChangeInfo indexChangeInfo = rebuildingMap.get(j);
							if(j == start && j == end - 1) {
								prevChange = indexChangeInfo.previousChange;
								currChange = indexChangeInfo.currentChange;
								nextChange = indexChangeInfo.nextChange;
							}
							else if(j == start) {
								prevChange = indexChangeInfo.previousChange;
								currChange += indexChangeInfo.currentChange + indexChangeInfo.nextChange;
							} else if(j == end - 1) {
								currChange += indexChangeInfo.currentChange + indexChangeInfo.previousChange;
								nextChange = indexChangeInfo.nextChange;
							} else {
								currChange += indexChangeInfo.previousChange + indexChangeInfo.currentChange + indexChangeInfo.nextChange;
							}
						}
					}
					Span updatedSpan = null;
					if(isAddition) {
						updatedSpan = new Span(start + indexChange + prevChange, end + indexChange + prevChange + currChange, type);
					} else {
						updatedSpan = new Span(start - indexChange - prevChange, end - indexChange - prevChange - currChange, type);
					}
					indexChange += prevChange + currChange + nextChange;
					updatedNERSpanArr.add(updatedSpan);
					spanArrIndex ++;
					// Jumping to the span's end means a span that starts inside an earlier one is
					// never matched and is not carried into the result.
					i = end-1;
				} else {
					// Map keys outside every span still shift all later spans.
					if(rebuildingMap.containsKey(i)){
						DoubleQuotesChangeInfo indexChangeInfo = rebuildingMap.get(i);
						indexChange += indexChangeInfo.previousChange + indexChangeInfo.currentChange + indexChangeInfo.nextChange;
					}
				} 
			}
			spanArr = updatedNERSpanArr.toArray(new Span[updatedNERSpanArr.size()]);
		}
		return spanArr;
	}
	
}
