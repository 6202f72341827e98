/*
 * Translates span indices found on preprocessed tokens back to original-token indices, and adds
 * small helpers for preprocessing checks and match-stage grouping. getRebuidableTokensArr lines
 * each original token up with the preprocessed stream to build per-token offsets. rebuildSpanArr
 * walks those offsets with a running total to shift each span's start and end.
 */
package com.zoho.nlp.datamodel.dict;

import com.zoho.nlp.matchfinder.MatchStage;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchSubStage;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import opennlp.tools.util.Span;

public class DictionaryUtil {
	public static Span[] rebuildSpanArr(String[] originalTokensArr, String[] preprocessedTokensArr, Span[] nerSpans) {
		return rebuildSpanArr(originalTokensArr, preprocessedTokensArr, nerSpans, getRebuidableTokensArr(originalTokensArr, preprocessedTokensArr));
	}

	/**
	 * The tokensMap of rebuildSpanArr: for each original token, how many extra preprocessed
	 * tokens it became, or -1 if it vanished.
	 */
	public static ArrayList<Integer> getRebuidableTokensArr(String[] originalTokensArr, String[] preprocessedTokensArr) {
		// index walks preprocessedTokensArr apart from i: it stays put for a vanished token and
		// jumps over every piece of a split one.
		int index=0;
		ArrayList<Integer> tokensMap = new ArrayList<Integer>();
		for(int i =0; i < originalTokensArr.length; i++) {
			int standardLength = originalTokensArr[i].length();
			int processedLength = 0;
			if(preprocessedTokensArr.length > index) {
				processedLength = preprocessedTokensArr[index].length();	
			}
			int count = 0;
			// A token that preprocesses to blank has no preprocessed counterpart, so index is not
			// advanced.
			if(checkForSkipIndex(originalTokensArr[i])) {
				count--;
			} else if(standardLength > processedLength) {
				String standardToken = originalTokensArr[i];
				String preprocessedToken = TreeUtil.preProcessValue(standardToken);
				preprocessedToken = ASUtil.removeWhiteSpaces(preprocessedToken);
				int preprocessedTokenLength = preprocessedToken.length();
				// Consume following preprocessed tokens until their lengths add up to this original token
				while(processedLength != preprocessedTokenLength) {
					count++;
					index++;
					processedLength+=preprocessedTokensArr[index].length();
				}
				index++;
			} else {
				index++;
			}
			tokensMap.add(count);
		}
		return tokensMap;
	}

	/**
	 * Span indices refer to preprocessed tokens; change holds the preprocessed index minus the
	 * original index so far. A span whose end falls inside a split token never matches endIndex
	 * and is dropped. Example: original [a, bc, d], map [0,1,0], span (1,3): at i=1 change becomes
	 * 1, endIndex 3 equals the end, giving (1,2).
	 */
	public static Span[] rebuildSpanArr(String[] originalTokensArr, String[] preprocessedTokensArr, Span[] nerSpans, ArrayList<Integer> tokensMap) {
		
		ArrayList<Span> newNERSpanArr = new ArrayList<Span>();
		HashMap<Integer, Span> nerSpanMap = new HashMap<Integer, Span>();
		for(int i=0;i<nerSpans.length;i++) {
			Span span = nerSpans[i];
			nerSpanMap.put(span.getStart(), span);
		}
		int change = 0;
		for(int i=0; i<originalTokensArr.length; i++) {
			if(tokensMap.get(i) >= 0 && nerSpanMap.containsKey(i+change)) {
				Span span = nerSpanMap.get(i+change);
				int spanStartChange = change;
				change += tokensMap.get(i);
				int endIndex = i+change+1;
				// Advances the outer i too, adding each covered token's offset until the
				// preprocessed end is reached or passed.
				while(endIndex < span.getEnd()) {
					i++;
					change += tokensMap.get(i);
					endIndex = i + change + 1;
				}
				if(endIndex == span.getEnd()) {
					Span newSpan = new Span(span.getStart()-spanStartChange, span.getEnd()-change, span.getType(), span.getProb());
					newNERSpanArr.add(newSpan);
				}
			} else {
				change += tokensMap.get(i);
			}
		}
		return newNERSpanArr.toArray(new Span[newNERSpanArr.size()]);
	}
	
	/**
	 * True when the token preprocesses to an empty or whitespace-only string.
	 */
	private static Boolean checkForSkipIndex(String token) {
		token = TreeUtil.preProcessValue(token);
		if(token.trim().equals("")) {
			return Boolean.TRUE;
		} 
		return Boolean.FALSE;
	}

	/**
	 * True when preprocessing changes the sentence at all.
	 */
	public static Boolean preProcessCheck(String sentence) {
		String preprocessedSentence = TreeUtil.preProcessValue(sentence);
		if(preprocessedSentence.equals(sentence)) {
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}

	/**
	 * The meta and data match stages of exact (not stemmed, partial or fuzzy) matches.
	 */
	public static HashSet<MatchStage> getDirectMatchCategories() {
		HashSet<MatchStage> directMatchCategories = new HashSet<MatchStage>();
		// Meta stages are picked by the _DIRECT name suffix; a fresh set is built on each call.
		for (DBMetaMatchSubStage metaMatchStage : DBMetaMatchSubStage.values()) {
			if (metaMatchStage.name().endsWith("_DIRECT")) {
				directMatchCategories.add(metaMatchStage);
			}
		}
		directMatchCategories.add(DBDataMatchStage.DATA_ACTUAL_DIRECT);
		return directMatchCategories;
	}

	/**
	 * The meta and data match stages of partial matches.
	 */
	public static HashSet<MatchStage> getPartialMatchCategories() {
		HashSet<MatchStage> partialMatchCategories = new HashSet<MatchStage>();
		// Same selection, by the _PARTIAL suffix.
		for (DBMetaMatchSubStage metaMatchStage : DBMetaMatchSubStage.values()) {
			if (metaMatchStage.name().endsWith("_PARTIAL")) {
				partialMatchCategories.add(metaMatchStage);
			}
		}
		partialMatchCategories.add(DBDataMatchStage.DATA_ACTUAL_PARTIAL);
		return partialMatchCategories;
	}
}
