/*
 * Holds the results of preprocessing one query: the preprocessed and stemmed text, its tokens, the
 * dictionary spans found on it, a double-quote flag, and two Integer-keyed maps of
 * DoubleQuotesChangeInfo for rebuilding autosuggest and NER output spans. The constructor sets
 * everything except the structured-to-preprocessed token index map. That map starts empty and its
 * getter returns the field itself, so callers fill it in place.
 */
package com.zoho.nlp.engine;

import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.raz.util.RAZUtil;

import java.util.HashMap;

import opennlp.tools.util.Span;

/**
 * 
 * Stores the preprocessed information of a query.
 * 
 */
public class PreProcessedInfo {
	
	private String[] preProcessedTokens;	
	private String preProcessedQuery;
	private String stemmedPreProcessedQuery;
	/**
	 * The constructor overwrites both initial maps with its arguments, so a null argument leaves
	 * the field null.
	 */
	private HashMap<Integer, DoubleQuotesChangeInfo> autosuggestSpanRebuildMap = new HashMap<Integer, DoubleQuotesChangeInfo>();
	private HashMap<Integer, DoubleQuotesChangeInfo> nerOutputSpanRebuildMap = new HashMap<Integer, DoubleQuotesChangeInfo>();
	private Boolean hasDoubleQuotes = Boolean.FALSE;
	private BidirectionalMap<Integer, Integer> structuredTokenVSPreProcessedTokenIndexMap = new BidirectionalMap<Integer, Integer>();
	
	/**
	 * Replaced by the constructor's dictSpans, which may also be null.
	 */
	private Span[] preProcessedDictSpans = new Span[0];
	
	public PreProcessedInfo(String preProcessedQuery, String stemmedPreProcessedQuery,
			String[] preProcessedTokens,
			HashMap<Integer, DoubleQuotesChangeInfo> autosuggestSpanRebuildMap,
			HashMap<Integer, DoubleQuotesChangeInfo> nerOutputSpanRebuildMap,
			Boolean hasDoubleQuotes,
			Span[] dictSpans) {
		
		this.preProcessedQuery = preProcessedQuery;
		this.stemmedPreProcessedQuery = stemmedPreProcessedQuery;
		this.preProcessedTokens = preProcessedTokens;
		this.autosuggestSpanRebuildMap = autosuggestSpanRebuildMap; 
		this.nerOutputSpanRebuildMap = nerOutputSpanRebuildMap;
		this.hasDoubleQuotes = hasDoubleQuotes;
		this.preProcessedDictSpans = dictSpans;
		
	}
	
	public String[] getPreProcessedTokens() {
		return preProcessedTokens;
	}
	
	public HashMap<Integer, DoubleQuotesChangeInfo> getAutosuggestSpanRebuildMap() {
		return autosuggestSpanRebuildMap;
	}
	
	public HashMap<Integer, DoubleQuotesChangeInfo> getNEROutputSpanRebuildMap() {
		return nerOutputSpanRebuildMap;
	}
		
	public Boolean hasDoubleQuotes() {
		return hasDoubleQuotes;
	}
	
	public Span[] getPreProcessedDictSpans() {
		return preProcessedDictSpans;
	}

	public String getPreProcessedQuery() {
		return preProcessedQuery;
	}
	
	public String getStemmedPreProcessedQuery() {
		return stemmedPreProcessedQuery;
	}
	
	/**
	 * returns the whitespace separated tokens of the stemmed preprocessed query
	 * @return the tokens, or an empty array if there is no stemmed preprocessed query
	 */
	public String[] getStemmedPreProcessedQueryTokens() {
		// The stored query is split again on every call rather than cached.
		if(stemmedPreProcessedQuery != null) {
			return RAZUtil.splitByWhiteSpace(stemmedPreProcessedQuery);
		}
		return new String[0];
	}
	
	public BidirectionalMap<Integer, Integer> getStructuredTokenVSorgTokenIndexMap() {
		return this.structuredTokenVSPreProcessedTokenIndexMap;
	}


}
