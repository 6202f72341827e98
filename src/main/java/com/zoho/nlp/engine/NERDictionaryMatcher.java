/*
 * Finds dictionary-based entity spans over a token array by querying metadata (dimension and
 * measure), column-data and constant dictionaries, collecting the hits in one set, merging them
 * through a MergeSpansInterface and sorting them. The public overloads all lead to the
 * nine-argument method; the first two fill in defaults and turn any exception into an empty array.
 * When DictionaryUtil.preProcessCheck accepts the joined sentence, a second pass runs on
 * preprocessed tokens. Its spans are mapped back onto the original tokens, and both passes are
 * merged again.
 */
package com.zoho.nlp.engine;

import com.zoho.nlp.datamodel.dict.DictionaryUtil;
import com.zoho.nlp.matchfinder.data.DataDictSpan;
import com.zoho.nlp.matchfinder.dbdata.DBDataDictSpan;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaDictSpan;
import com.zoho.nlp.raz.datamodel.data.ColumnDataAPI;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.finder.dbdata.DBDataDictionaryUtil;
import com.zoho.nlp.raz.trie.dictionary.constants.RAZConstantDictionaryUtil;
import com.zoho.nlp.raz.trie.dictionary.dbmeta.RAZMetaDictionaryUtil;
import com.zoho.nlp.raz.util.DataModelProcessorUtil;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class NERDictionaryMatcher {

	private static final Logger LOGGER = Logger.getLogger(NERDictionaryMatcher.class.getName());
	
	/**
	 * Uses DefaultMergeSpansImpl with partial matches off. Any exception is logged and an empty
	 * array is returned, which is the same result as a sentence with no matches.
	 */
	public Span[] getDictionaryMatches(String[] tokens, Boolean useStemmer, Long dbID, Long clusterID, HttpServletRequest request) {
		try {
			MergeSpansInterface mergeSpanImpl = new DefaultMergeSpansImpl();
			return getDictionaryMatches(tokens, useStemmer, mergeSpanImpl, dbID, clusterID, request, Boolean.FALSE);
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding spans using NERDictionaryMathcer", e);
		}
		return new Span[0];
	}
	
	public Span[] getDictionaryMatches(String[] tokens, Boolean useStemmer, MergeSpansInterface mergeSpanImpl, Long dbID, Long clusterID, HttpServletRequest request, Boolean usePartialMatcehs) {
		try {
			// Starts with no existing spans. As with the shorter overload, a failure yields an
			// empty array rather than an exception.
			return getDictionaryMatches(tokens, new Span[0], useStemmer, mergeSpanImpl, dbID, clusterID, request, usePartialMatcehs);
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding spans using NERDictionaryMathcer", e);
		}
		return new Span[0];
	}
	
	public Span[] getDictionaryMatches(String[] tokens, Span[] existingNERSpanArr, Boolean useStemmer, MergeSpansInterface mergeSpanImpl, Long dbID, Long clusterID, HttpServletRequest request, Boolean usePartialMatcehs) throws Exception {
		Span nerSpanArr[] = new Span[0];
		try {	
			// The first pass always uses the tokens as given, together with the caller's existing
			// spans.
			nerSpanArr = getDictionaryMatches(tokens, existingNERSpanArr, useStemmer, mergeSpanImpl, Boolean.FALSE, dbID, clusterID, request, usePartialMatcehs);
			
			String currentSentence =  DataModelProcessorUtil.arrayToString(tokens);
			Boolean canBePreProcessed = DictionaryUtil.preProcessCheck(currentSentence);
			if(canBePreProcessed) {
				Set<Span> nerSpanList = new HashSet<>();
				nerSpanList.addAll(Arrays.asList(nerSpanArr));
				// The second pass goes through the overload that passes no existing spans, so the
				// caller's spans enter only through the first pass. The set keeps a span found by
				// both passes once.
				nerSpanList.addAll(Arrays.asList(getDictionaryMatches(tokens, useStemmer, mergeSpanImpl, canBePreProcessed, dbID, clusterID, request, usePartialMatcehs)));
				nerSpanArr = mergeSpanImpl.mergeSpans(nerSpanList);
			}
			
		} catch(Exception e) {
			// If anything in the try block throws, the plain first pass is run again and its
			// result is returned. An exception from that rerun propagates to the caller.
			nerSpanArr = getDictionaryMatches(tokens, existingNERSpanArr, useStemmer, mergeSpanImpl, Boolean.FALSE, dbID, clusterID, request, usePartialMatcehs);
		}
		return nerSpanArr;
	}
	
	public Span[] getDictionaryMatches(String[] tokens, Boolean useStemmer, MergeSpansInterface mergeSpanImpl, Boolean canBePreProcessed, Long dbID, Long clusterID, HttpServletRequest request, Boolean usePartialMatcehs) throws Exception {
		return getDictionaryMatches(tokens, new Span[0], useStemmer, mergeSpanImpl, canBePreProcessed, dbID, clusterID, request, usePartialMatcehs);
		
	}
	
	public Span[] getDictionaryMatches(String[] tokens, Span[] existingNERSpanArr, Boolean useStemmer, MergeSpansInterface mergeSpanImpl, Boolean canBePreProcessed, Long dbID, Long clusterID, HttpServletRequest request, Boolean usePartialMatcehs) throws Exception {	
		Span[] nerSpanArr = new Span[0];
		
		Set<Span> dictSpanArr = new HashSet<Span>();
		
		Stemmer stemmer = new Stemmer();
		String[] dictionaryTokens;
		// Preprocessing joins the tokens into one sentence, rewrites it with
		// TreeUtil.preProcessValue and splits it on runs of whitespace. As a result,
		// dictionaryTokens may differ from tokens in count and position, and every span found
		// below indexes dictionaryTokens until rebuildSpanArr maps it back.
		if(canBePreProcessed) {		
			String currentSentence =  DataModelProcessorUtil.arrayToString(tokens);
			String preprocessedQuery = TreeUtil.preProcessValue(currentSentence);
			dictionaryTokens = preprocessedQuery.split("\\s+");
		} else {
			dictionaryTokens = tokens;
		}
		
		DBMetaDictSpan metDictSpans = null;
		DBDataDictSpan dataDictSpans = null;
		DataDictSpan constantDictSpans = null;
		
		// Metadata and column-data lookups run only when dbID is non-null. In that case clusterID
		// and request may be null and are passed on as they are.
		if(dbID != null && clusterID != null && request != null) {
			metDictSpans = DataModelAPI.getDictionarySpans(dictionaryTokens, Boolean.FALSE, useStemmer, dbID, clusterID, request);
		} else if(dbID != null) {
			metDictSpans = DataModelAPI.getDictionarySpans(dictionaryTokens, Boolean.FALSE, useStemmer, dbID, clusterID, request);
		}

		if(dbID != null && clusterID != null && request != null) {
			dataDictSpans = ColumnDataAPI.getDictSpans(dictionaryTokens, Boolean.FALSE, useStemmer, dbID, clusterID, request);
		} else if(dbID != null) {
			dataDictSpans = ColumnDataAPI.getDictSpans(dictionaryTokens, Boolean.FALSE, useStemmer, dbID, clusterID, request);
		}
		
		// The constant dictionary is queried whether or not a dbID is given.
		constantDictSpans = RAZConstantDictionaryUtil.getConstantDictSpans(dictionaryTokens, Boolean.FALSE, useStemmer, request);
		
		if(metDictSpans != null) {
			// Dimension and measure spans are both read from the same span-to-category map.
			Span[] orgTokensDimSpanArr = RAZMetaDictionaryUtil.getDimensionSpans(metDictSpans.getSpanMetaDictSpanCategoryMap(), usePartialMatcehs);
			Span[] orgTokensMeaSpanArr = RAZMetaDictionaryUtil.getMeasureSpans(metDictSpans.getSpanMetaDictSpanCategoryMap(), usePartialMatcehs);
			
			updateSpansForTokens(orgTokensDimSpanArr, dictSpanArr);
			updateSpansForTokens(orgTokensMeaSpanArr, dictSpanArr);
		}
		
		if(dataDictSpans != null) {
			Span[] orgtokensCriteriaSpanArr = DBDataDictionaryUtil.getDataSpans(dataDictSpans.getSpanVSDataDictSpanCategoryMap(), usePartialMatcehs);		
			updateSpansForTokens(orgtokensCriteriaSpanArr, dictSpanArr);
		}
		
		if(constantDictSpans != null) {
			Span[] orgTokensConstantsSpanArr = RAZConstantDictionaryUtil.getExactlyMatchedConstantDictSpans(constantDictSpans, usePartialMatcehs);
			updateSpansForTokens(orgTokensConstantsSpanArr, dictSpanArr);
		}
		
		// Existing spans are added unchanged. In this class's own calls they arrive only when
		// canBePreProcessed is false, so their indices match dictionaryTokens.
		if(existingNERSpanArr != null) {
			Collections.addAll(dictSpanArr, existingNERSpanArr);
		}		
		
		nerSpanArr = dictSpanArr.toArray(new Span[dictSpanArr.size()]);
				
		// Overlaps among all sources are settled by the supplied merge strategy.
		nerSpanArr = mergeSpanImpl.mergeSpans(nerSpanArr);
		
		// Spans are sorted by Span's natural order, start first, before rebuildSpanArr maps their
		// indices from the preprocessed tokens back to the original ones. For example, a span
		// [2,3) names preprocessed token 2, which need not be original token 2.
		Arrays.sort(nerSpanArr);
		if(canBePreProcessed) {
			nerSpanArr = DictionaryUtil.rebuildSpanArr(tokens, dictionaryTokens, nerSpanArr);
		}
		return nerSpanArr;
	}

	/**
	 * Copies each span into the shared set as a new Span with the same start, end, type and
	 * probability. An empty array adds nothing, and equal spans are kept once by the set.
	 */
	private void updateSpansForTokens(Span[] orgSpanArr, Set<Span> dictSpanArr) {
		
		Set<String> spanBoundarySet = new HashSet<String>();
		
		for(Span span : orgSpanArr) {
			int start = span.getStart();
			int end = span.getEnd();
			
			Double probability = span.getProb();
			String type = span.getType();
			spanBoundarySet.add(""+start+""+end);
			dictSpanArr.add(new Span(start, end, type, probability));
		}
	}
}
