/*
 * Turns a natural-language query into a QueryDetails record by running it through standardization,
 * tokenization, stemming, double-quote preprocessing, named-entity recognition and chunking. The
 * many processSentence overloads fill in defaults such as the default database id, empty span
 * arrays and an empty metadata map, and funnel into the thirteen-argument form. Callers can skip
 * tokenization, stemming, recognition or chunking by passing precomputed tokens or spans. When
 * connector synonyms are enabled, recognition runs on a base query in which each accepted
 * connector phrase is replaced by its span type text, and StartEndIndex maps translate span
 * indices into and out of that base query. Model and chunker choices come from request parameters,
 * with fixed fallbacks when no request is given.
 */
package com.zoho.nlp.raz;

import com.zoho.nlp.ModelHandler;
import com.zoho.nlp.engine.AggregateNamedEntityRecognizer;
import com.zoho.nlp.engine.DefaultMergeSpansImpl;
import com.zoho.nlp.engine.MergeSpansInterface;
import com.zoho.nlp.engine.NERDictionaryMatcher;
import com.zoho.nlp.engine.PreProcessedInfo;
import com.zoho.nlp.engine.PreprocessDoubleQuotes;
import com.zoho.nlp.engine.Stemmer;
import com.zoho.nlp.engine.chunker.ChunkerFactory;
import com.zoho.nlp.engine.chunker.ChunkerInterface;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.raz.autosuggestion.TemplateDictionaryHandler;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.util.DataModelProcessorUtil;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.tokenizer.Tokenizer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.NLPTracer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The NLP core engine orchestrator
 */
public class NLPCoreEngine {

	private final static Logger LOGGER = Logger.getLogger(NLPCoreEngine.class.getName());

	/**
	 * Delegates with partial dictionary matching turned off.
	 */
	public QueryDetails processSentence(final String sentence) throws CloneNotSupportedException, JSONException, Exception {
		return processSentence(sentence,false);
	}

	/**
	 * Resolves to the overload taking historical spans, database id, cluster id and request. It
	 * passes an empty span array, the default database id from RAZUtil and a null cluster id and
	 * request, so the NER model falls back to the unbiased type and the chunker to the hybrid
	 * type.
	 */
	public QueryDetails processSentence(final String sentence, final Boolean usePartialDictMatches) throws CloneNotSupportedException, JSONException, Exception
	{
		Long dbId=RAZUtil.getDefaultDBId();
		return processSentence(sentence,new Span[]{},usePartialDictMatches,dbId,null,null);
	}


	
	/**
	 * Same as the previous form, but forwards the caller's historical spans instead of an empty
	 * array.
	 */
	public QueryDetails processSentence(final String sentence, final Span[] historicalSpans, final Boolean usePartialDictMatches) throws CloneNotSupportedException, JSONException, Exception {
		Long dbId=RAZUtil.getDefaultDBId();
		return processSentence(sentence, historicalSpans,usePartialDictMatches,dbId,null,null);
	}

	
	/**
	 * A non-null nerTagsArr is treated as existing NER spans, so getNERSpans returns it unchanged.
	 * Chunking always runs here because the chunk array is null, and tokens and stems are derived
	 * from the sentence.
	 */
	public QueryDetails processSentence(final String sentence, final Span[] nerTagsArr, final Span[] historicalSpans,
			final Boolean usePartialDictMatches) throws CloneNotSupportedException, JSONException, Exception {
		Long dbId=RAZUtil.getDefaultDBId();
		return processSentence(sentence,null, null, null,
				nerTagsArr, null, new HashMap<Span, MetaDataInfo[]>(), historicalSpans,
				usePartialDictMatches,dbId,null,null);
	}
	
	/**
	 * Supplying both tag arrays skips recognition and chunking while still tokenizing, stemming
	 * and building QueryDetails from the given spans. Either array may be null to compute that
	 * stage instead.
	 */
	public QueryDetails processSentence(final String sentence, final Span[] nerTagsArr, final Span[] chunkTagsArr, final Span[] historicalSpans,
			final Boolean usePartialDictMatches) throws CloneNotSupportedException, JSONException, Exception {
		Long dbId=RAZUtil.getDefaultDBId();
		return processSentence(sentence,null, null, null,
				nerTagsArr,chunkTagsArr,new HashMap<Span, MetaDataInfo[]>(),historicalSpans,
				usePartialDictMatches,dbId,null,null);
	}
	
	/**
	 * Chunk spans and the span-to-metadata map come from the caller, while tokens and NER spans
	 * are computed. The historical spans travel into the autosuggest-span slot of the full
	 * overload.
	 */
	public QueryDetails processSentence(final String sentence, final Span[] chunkTagsArr,
			final HashMap<Span, MetaDataInfo[]> spanWiseLocations, final Span[] historicalSpans,
			final Boolean usePartialDictMatches,final Long zdbID,final Long clusterID,final HttpServletRequest request) throws CloneNotSupportedException, JSONException, Exception {
		return processSentence(sentence,null, null, null,
				null,chunkTagsArr,spanWiseLocations,historicalSpans,
				usePartialDictMatches,zdbID,clusterID,request);
	}

	
	/**
	 * Nothing is precomputed: the sentence is standardized, tokenized, stemmed, recognized and
	 * chunked from scratch with no autosuggest spans.
	 */
	public QueryDetails processSentence(final String sentence, final Boolean usePartialDictMatches,final Long zdbID,final Long clusterID,final HttpServletRequest request) throws CloneNotSupportedException, JSONException, Exception {
		return processSentence(sentence,null, null, null,
				null,null,new HashMap<Span, MetaDataInfo[]>(),new Span[]{},
				usePartialDictMatches,zdbID,clusterID,request);
	}

	
	/**
	 * Like the form above, but the caller's historical spans are used as autosuggest spans during
	 * recognition.
	 */
	public QueryDetails processSentence(final String sentence, final Span[] historicalSpans, final Boolean usePartialDictMatches,final Long zdbID,final Long clusterID,final HttpServletRequest request) throws CloneNotSupportedException, JSONException, Exception {
		return processSentence(sentence,null, null, null,
				null,null,new HashMap<Span, MetaDataInfo[]>(),historicalSpans,
				usePartialDictMatches,zdbID,clusterID,request);
	}
	
	/**
	 * queryTokens only acts as a flag downstream. When it is non-null, the sentence is taken as
	 * already standardized and is not trimmed or lowercased. A non-null stdQueryTokens replaces
	 * tokenization.
	 */
	public QueryDetails processSentence(final String sentence, final String[] queryTokens,
			final String[] stdQueryTokens, final Span[] nerTagsArr, final Span[] chunkTagsArr,
			final Boolean usePartialDictMatches,final Long zdbID,final Long clusterID,final HttpServletRequest request) throws IOException, CloneNotSupportedException, JSONException, Exception {

		return processSentence(sentence,queryTokens, stdQueryTokens, null,
				nerTagsArr, chunkTagsArr, new HashMap<Span, MetaDataInfo[]>(),
				new Span[] {}, usePartialDictMatches,zdbID,clusterID,request);

	}
	
	/**
	 * Same as the previous form, with caller historical spans forwarded as autosuggest spans.
	 */
	public QueryDetails processSentence(final String sentence, final String[] queryTokens,
			final String[] stdQueryTokens, final Span[] nerTagsArr, final Span[] chunkTagsArr,
			final Span[] historicalSpans, final Boolean usePartialDictMatches, final Long zdbID,final Long clusterID,final HttpServletRequest request) throws IOException,
			 CloneNotSupportedException, JSONException, Exception

	{
		return processSentence(sentence,queryTokens, stdQueryTokens, null,
				nerTagsArr, chunkTagsArr, new HashMap<Span, MetaDataInfo[]>(),
				historicalSpans, usePartialDictMatches,zdbID,clusterID,request);

	}

	/**
	 * Forwards precomputed NER and chunk spans and the caller's metadata map, while tokens are
	 * derived from the sentence.
	 */
	public QueryDetails processSentence(final String sentence, final Span[] nerTagsArr, final Span[] chunkTagsArr, 
			final HashMap<Span, MetaDataInfo[]> spanLocations, final Span[] historicalSpans, final Boolean usePartialDictMatches, final Long zdbID,final Long clusterID,final HttpServletRequest request) throws IOException,
			 CloneNotSupportedException, JSONException, Exception

	{
		return processSentence(sentence,null, null, null,
				nerTagsArr, chunkTagsArr, spanLocations, historicalSpans,
				usePartialDictMatches,zdbID,clusterID,request);
	}
	
	/**
	 * Runs the double-quote preprocessor over the standardized tokens and times the call in
	 * nanoseconds. The returned PreProcessedInfo carries the preprocessed tokens, their stems, the
	 * dictionary spans, the double-quote flag and the rebuild maps that the autosuggest and NER
	 * steps read later.
	 */
	public static PreProcessedInfo getPreProcessedInfo(String[] standardizedTokens, Boolean usePartialDictMatches,Long dbID,Long clusterID,HttpServletRequest request) {
		Long preprocessStartTime=System.nanoTime();
		NLPTracer.startMethodAction("DoubleQuotesPreprocessor",new StringTrace(""),true);
		PreprocessDoubleQuotes doubleQuotePreprocessor= new PreprocessDoubleQuotes();
		PreProcessedInfo preProcessedInfo= doubleQuotePreprocessor.getPreProcessedInfo(standardizedTokens, usePartialDictMatches, dbID, clusterID, request);
		Long preprocessEndTime=System.nanoTime();
		NLPTracer.endMethodAction("DoubleQuotesPreprocessor",new StringTrace(""),preprocessStartTime,preprocessEndTime,TimeNotation.NANO_SECOND,true);
		return preProcessedInfo;
	}
	
	/**
	 * Re-indexes the caller's autosuggest spans with the autosuggest rebuild map and the
	 * double-quote flag, so they can be handed to the recognizer alongside the preprocessed
	 * tokens. preProcessedInfo is dereferenced here and must not be null.
	 */
	public static Span[] getAutoSuggestSpansAfterPreProcessing(String[] standardizedTokens,Span[] autosuggestSpanArr,PreProcessedInfo preProcessedInfo) {
		Long preprocessStartTime=System.nanoTime();
		PreprocessDoubleQuotes doubleQuotePreprocessor= new PreprocessDoubleQuotes();
		Span[] preProcessedAutoSuggestSpans=doubleQuotePreprocessor.getAutoSuggestSpanArr(standardizedTokens, autosuggestSpanArr, preProcessedInfo.hasDoubleQuotes(), preProcessedInfo.getAutosuggestSpanRebuildMap());
		Long preprocessEndTime=System.nanoTime();
		NLPTracer.updatedModuleTimeLog("getAutoSuggestSpansAfterPreProcessing", preprocessEndTime-preprocessStartTime);
		return preProcessedAutoSuggestSpans;
	}
	
	/**
	 * Convenience form that runs recognition with an empty autosuggest span array.
	 */
	public Span[] getNERSpans(Span[] existingNERSpans, String standardizedQuery, String[] standardizedTokens,PreProcessedInfo preProcessedInfo,String[] stemmedTokens,Integer nerModelType,Boolean usePartialDictMatches,Long zdbID,Long clusterID,HttpServletRequest request) throws IOException, Exception{
		return getNERSpans(existingNERSpans, standardizedQuery, standardizedTokens,preProcessedInfo,stemmedTokens,nerModelType,new Span[] {},usePartialDictMatches,zdbID,clusterID,request);
		
	}
	
	/**
	 * Caller-supplied spans bypass both recognition and the final rebuild. Otherwise recognition
	 * runs over the preprocessed tokens, and the result is rebuilt through the NER output rebuild
	 * map. With connector synonyms enabled, recognition runs on the base query and results are
	 * translated back to preprocessed-token indices. An exception anywhere in either branch
	 * triggers a plain recognition retry; if that also fails, the error is logged and the spans
	 * held so far go to the rebuild.
	 */
	public Span[] getNERSpans(Span[] existingNERSpans, String standardizedQuery, String[] standardizedTokens,PreProcessedInfo preProcessedInfo,String[] stemmedTokens,Integer nerModelType,Span[] autoSuggestSpanAftePreProessing,Boolean usePartialDictMatches,Long zdbID,Long clusterID,HttpServletRequest request){
			NLPTracer.startMethodAction("NLPCoreEngine.getNERSpans", new StringTrace(""), true);
			Long startTime=System.currentTimeMillis();
			Stemmer stemmer=new Stemmer();  
			Span[] preProcessedDictSpans= preProcessedInfo.getPreProcessedDictSpans();
			String[] preProcessedTokens=preProcessedInfo.getPreProcessedTokens();
			String[] stemmedPreProessedQueryTokens= preProcessedInfo.getStemmedPreProcessedQueryTokens();
			PreprocessDoubleQuotes preprocessDoubleQuotes=new PreprocessDoubleQuotes();
			Span[] namedEntitySpanArr= new Span[0];
			// A non-null array, even an empty one, is returned as given without the double-quote
			// rebuild.
			if (existingNERSpans != null) {
				namedEntitySpanArr = existingNERSpans;
			} else {

				// A null model type is resolved from the request here; processSentence already
				// passes a resolved value.
				if (nerModelType == null) {
					nerModelType = getNERModelType(request);
				}
				AggregateNamedEntityRecognizer namedEntityRecognizer = new AggregateNamedEntityRecognizer();
				Long startNer = System.currentTimeMillis();
				try{ 
					if (RAZUtil.useConnectorSynonyms()) {
						
						Long standardizeStartTime=System.currentTimeMillis();
						NLPTracer.startMethodAction("standardizeSentence", new StringTrace(""), true);
						
						// Connector phrases are matched on the preprocessed tokens.
						// getValidConnectorSynonyms keeps only those that do not clash with a
						// strong dictionary match, and only the kept ones are substituted into the
						// base query.
						Span[] connectorSynonymsSpanArr = getConnectorSpans(preProcessedTokens);
						
						Set<Span> validConnSpans=getValidConnectorSynonyms(connectorSynonymsSpanArr,preProcessedDictSpans,usePartialDictMatches);

						String baseQuery = getBaseQuery(preProcessedTokens, validConnSpans);
						String[] baseQueryTokens=RAZUtil.splitByWhiteSpace(baseQuery);
						
						// The base-to-original map holds every base range. The original-to-base
						// map only holds single tokens lying outside the substituted connector
						// phrases.
						Map<StartEndIndex,StartEndIndex> baseVsOrgStartEndIndex=new LinkedHashMap<>();
						Map<StartEndIndex,StartEndIndex> orgStartVSBaseVsEndIndex=new LinkedHashMap<>();
						updateBaseAndOrgStartEndIndexMap(validConnSpans, preProcessedTokens, baseVsOrgStartEndIndex, orgStartVSBaseVsEndIndex);
						
						// Base tokens are stemmed afresh because substitution changes the token
						// list. The model type then picks between the raw and stemmed base tokens.
						String[] baseStemmedTokens = stemmer.stemTokens(baseQueryTokens,true);
						String[] baseTokens  = getNERTokens(nerModelType, baseQueryTokens, baseStemmedTokens);
						
						// Autosuggest and dictionary spans are moved to base indices by their
						// start token. Spans starting inside a substituted phrase have no entry
						// and are dropped.
						Span[] baseAutoSuggestSpanArr=getBaseSpans(orgStartVSBaseVsEndIndex, autoSuggestSpanAftePreProessing);
						Span[] baseDictionarySpanArr=getBaseSpans(orgStartVSBaseVsEndIndex, preProcessedDictSpans);
						
						Long standardizeEndTime=System.currentTimeMillis();
						NLPTracer.endMethodAction("standardizeSentence", new StringTrace(""), standardizeStartTime, standardizeEndTime, TimeNotation.MILLI_SECOND,true);
						// The recognizer receives the full merged connector span array rather than
						// only the kept subset. The separation flag is read from the
						// RAZ_SEPARATING_ALLOWED property, with its default constant.
						Span[] baseNERSpans = namedEntityRecognizer.find(ModelHandler.getNERModel(), baseTokens,baseDictionarySpanArr,baseAutoSuggestSpanArr, usePartialDictMatches,connectorSynonymsSpanArr,zdbID,clusterID,request,RAZUtil.getBooleanPropertyValue(RAZConstants.DEFAULT_RAZ_SEPARATING_ALLOWED ,"RAZ_SEPARATING_ALLOWED"));
						
						Long rebuildStandardizeStartTime=System.currentTimeMillis();
						NLPTracer.startMethodAction("rebuildStandardizSentence", new StringTrace(""), true);
						// Base-index spans are translated back to preprocessed-token indices, and
						// spans whose ends cannot be mapped are omitted.
						namedEntitySpanArr=getOrgQuerySpans(baseVsOrgStartEndIndex, baseNERSpans);
						Long rebuildStandardizeEndTime = System.currentTimeMillis();
						NLPTracer.endMethodAction("rebuildStandardizSentence", new StringTrace(""), rebuildStandardizeStartTime, rebuildStandardizeEndTime, TimeNotation.MILLI_SECOND,true);
						
					} else {
						/*
						 * Stemmed tokens generated are being used directly. Stemming is not
						 * done again for the specified language.
						 */
						String[] tokens = getNERTokens(nerModelType, preProcessedTokens, stemmedPreProessedQueryTokens);
						// Without connector substitution, the recognizer gets an empty connector
						// span array.
						namedEntitySpanArr = namedEntityRecognizer.find(ModelHandler.getNERModel(), tokens,preProcessedDictSpans, autoSuggestSpanAftePreProessing, usePartialDictMatches, new Span[0], zdbID, clusterID, request,RAZUtil.getBooleanPropertyValue(RAZConstants.DEFAULT_RAZ_SEPARATING_ALLOWED ,"RAZ_SEPARATING_ALLOWED"));
						
					}
				}
				catch(Exception e){
						// This fallback repeats the plain recognition path on the preprocessed
						// tokens and ignores any connector substitution.
						String[] tokens = getNERTokens(nerModelType, preProcessedTokens, stemmedPreProessedQueryTokens);
						try {
							namedEntitySpanArr = namedEntityRecognizer.find(ModelHandler.getNERModel(), tokens,preProcessedDictSpans, autoSuggestSpanAftePreProessing, usePartialDictMatches, new Span[0],zdbID,clusterID,request,RAZUtil.getBooleanPropertyValue(RAZConstants.DEFAULT_RAZ_SEPARATING_ALLOWED ,"RAZ_SEPARATING_ALLOWED"));
						} catch (Exception ex) {
							// A second failure is only logged, so the rebuild below runs on
							// whatever spans were assigned so far, starting from the empty array.
							LOGGER.log(Level.SEVERE, "Exception occured while finding ner spans", ex);
						}
				}
				// Rebuilds the spans through the NER output rebuild map and the double-quote flag.
				// The chunker and extractor later use the rebuilt spans together with the
				// standardized tokens.
				namedEntitySpanArr = preprocessDoubleQuotes.rebuildOutputSpanArr(preProcessedInfo.getPreProcessedTokens(), namedEntitySpanArr, preProcessedInfo.getNEROutputSpanRebuildMap(), preProcessedInfo.hasDoubleQuotes());
			}
			Long endTime = System.currentTimeMillis();
			NLPTracer.endMethodAction("NLPCoreEngine.getNERSpans",new StringTrace(""), true, startTime, endTime,TimeNotation.MILLI_SECOND,true);
			NLPTracer.updateStats("NLPCoreEngine.getNERSpans",new LongStats(endTime-startTime,true));
			return namedEntitySpanArr;
	}

	/**
	 * Collects matches from every connector dictionary finder over the tokens and merges them into
	 * one span array. The map's Double values are not read. A null map yields an empty array.
	 */
	private Span[] getConnectorSpans(String[] standardizedQueryTokens) throws Exception {
		
		MergeSpansInterface mergeSpanImpl = new DefaultMergeSpansImpl();
		Map<DictionaryNameFinder, Double> connectorDictMap = TemplateDictionaryHandler.getConnectorDictionaryMap();
		Span[]  connectorSpanArr = new Span[0];
		if (connectorDictMap != null) {
			Iterator iterator = connectorDictMap.entrySet().iterator();
			List < Span > connectorSpans = new ArrayList < > ();
			while (iterator.hasNext()) {
				Map.Entry < DictionaryNameFinder, Double > entry = (Map.Entry < DictionaryNameFinder, Double > ) iterator.next();
				DictionaryNameFinder dictionaryNameFinder = entry.getKey();
				connectorSpans.addAll(Arrays.asList(dictionaryNameFinder.find(standardizedQueryTokens)));
			}
			// Merging removes the overlaps that arise when several connector dictionaries match
			// the same tokens.
			connectorSpanArr = mergeSpanImpl.mergeSpans(connectorSpans.toArray(new Span[connectorSpans.size()])); 
		}
		return connectorSpanArr;
	}

	/**
	 * Moves original spans to base indices by looking up only each span's start token and keeping
	 * its length. Example: original span [3,5) whose token 3 maps to base 2 gives base span [2,4).
	 * A span whose start token lies inside a substituted phrase finds no key and is skipped. A
	 * null array gives an empty result.
	 */
	private Span[] getBaseSpans(
			Map<StartEndIndex, StartEndIndex> orgStartVSBaseVsEndIndex,
			Span[] orgSpans) {
		
		List<Span> baseSpans=new ArrayList<>();
		
		if(orgSpans!=null){
			for (Span orgSpan : orgSpans) {
				// The key is a single-token range because the original-to-base map only stores
				// (i,i) entries.
				StartEndIndex orgStartEndIndex=new StartEndIndex(orgSpan.getStart(), orgSpan.getStart());
				int spanLengthDifference=orgSpan.getEnd()-orgSpan.getStart();
				StartEndIndex baseStartEndIndex=orgStartVSBaseVsEndIndex.get(orgStartEndIndex);
				if(baseStartEndIndex!=null){
					baseSpans.add(new Span(baseStartEndIndex.getStartIndex(), baseStartEndIndex.getEndIndex()+spanLengthDifference,orgSpan.getType(),orgSpan.getProb()));
				}
			}
		}
		return baseSpans.toArray(new Span[baseSpans.size()]);
	}

	private StartEndIndex getBaseStartEndIndex(Span orgSpan, Map<StartEndIndex, StartEndIndex> orgStartVSBaseVsEndIndex) {
		try{
		StartEndIndex orgStartEndIndex=new StartEndIndex(orgSpan.getStart(), orgSpan.getEnd()-1);
		if(orgStartVSBaseVsEndIndex.containsKey(orgStartEndIndex)){
			return orgStartVSBaseVsEndIndex.get(orgStartEndIndex);
		}
		else{
			Integer startIndex=orgSpan.getStart();
			Integer endIndex=orgSpan.getEnd();
			Integer baseStartIndex=null;
			Integer baseEndIndex=null;
			for(int i=startIndex;i<endIndex;i++){
				StartEndIndex tempOrgStartEndIndex=new StartEndIndex(i,i);
				if(orgStartVSBaseVsEndIndex.containsKey(tempOrgStartEndIndex)){
					StartEndIndex refinedStartEndIndex=orgStartVSBaseVsEndIndex.get(tempOrgStartEndIndex);
					if(i==startIndex){
						baseStartIndex=refinedStartEndIndex.getStartIndex();
					}
					if(i==endIndex-1){
						baseEndIndex=refinedStartEndIndex.getEndIndex();
					}
				}
			}
			if(baseStartIndex==null || baseEndIndex==null){
				return null;
			}
			else{
				return new StartEndIndex(baseStartIndex, baseEndIndex);
			}
		}
		}catch(Exception e){
			LOGGER.log(Level.SEVERE,"Exception occured while getting base start and end indeces",e);
			return null;
		}
	}

	/**
	 * Token range with an inclusive end, used as a hash-map key. Both indices take part in
	 * equality, so (2,2) and (2,3) are different keys.
	 */
	class StartEndIndex implements Comparable<StartEndIndex>{
		
		/**
		 * An end of -1 marks a range known only by its start, and getOrgQuerySpans then falls back
		 * to that start.
		 */
		public StartEndIndex(Integer startIndex) {
			this.startIndex=startIndex;
			this.endIndex=-1;			
		}
		
		public StartEndIndex(Integer startIndex,Integer endIndex) {
			this.startIndex=startIndex;
			this.endIndex=endIndex;
		}
		
		public Integer getStartIndex() {
			return startIndex;
		}
		
		public Integer getEndIndex() {
			return endIndex;
		}
		
		/**
		 * Orders by start index alone, in descending order: a larger start compares as smaller.
		 * Ranges with equal starts compare as 0 even when their ends differ.
		 */
		@Override
		public int compareTo(StartEndIndex otherStartEndIndex) {
			
			if(otherStartEndIndex.startIndex>this.startIndex){
				return 1;
			}
			else if(Objects.equals(otherStartEndIndex.startIndex,this.startIndex)){
				return 0;
			}
			else{
				return -1;
			}
		}
		
		/**
		 * Compares the boxed indices by value, so keys built separately in different methods still
		 * find each other in the maps.
		 */
		@Override
		public boolean equals(Object otherObject){
			
			StartEndIndex otherStartEndIndex=(StartEndIndex)otherObject;
			
			return (this.startIndex.equals(otherStartEndIndex.getStartIndex()) && this.endIndex.equals(otherStartEndIndex.getEndIndex()));
		}
		/**
		 * Mixes both indices with multiplier 83, which keeps the hash consistent with equals.
		 */
		@Override
		public int hashCode(){
			int hash=7;
			hash=83*hash+Objects.hashCode(this.startIndex);
			hash=83*hash+Objects.hashCode(this.endIndex);
			
			return hash;
		}
		
		private Integer startIndex;
		private Integer endIndex;
	}
	/**
	 * Walks the connector spans in the order getSortedSpans returns, assuming ascending,
	 * non-overlapping starts. Each untouched token gets a one-token entry in both maps. Each
	 * connector span takes as many base slots as its type text has words. Example: five tokens and
	 * connector [1,3) typed "x y z" give base 0↔0, base (1,3)↔original (1,2), then base 4↔3 and
	 * 5↔4.
	 */
	private void updateBaseAndOrgStartEndIndexMap(Set<Span> mergedConnNERSpans, String[] orgQueryTokens, Map<StartEndIndex, StartEndIndex> baseVsOrgStartEndIndexMap, Map<StartEndIndex, StartEndIndex> orgVSBaseStartEndIndexMap) {
		
		NLPTracer.startMethodAction("NLPCoreEngine.updateBaseAndOrgStartEndIndexMap", new StringTrace(""), true);
		Long startTime=System.currentTimeMillis();
		
		Span[] sortedConnSpans=RAZUtil.getSortedSpans(mergedConnNERSpans);
		
		Integer start=0;
		Integer end=null;
		Integer baseIndexCounter=0;
		for (Span connNERSpan : sortedConnSpans) {
			end=connNERSpan.getStart();
			for(int intermediate=start;intermediate<end;intermediate++){
				StartEndIndex orgStartEndIndex=new StartEndIndex(intermediate, intermediate);
				// Java evaluates arguments left to right, so both receive the current counter
				// value before the post-increment, giving (k,k).
				StartEndIndex baseStartEndIndex=new StartEndIndex(baseIndexCounter, baseIndexCounter++);
				baseVsOrgStartEndIndexMap.put(baseStartEndIndex, orgStartEndIndex);
				orgVSBaseStartEndIndexMap.put(orgStartEndIndex, baseStartEndIndex);
			}
			
			/* update base and non base start end mapping of the connector spans*/
			Integer orgSpanStart=connNERSpan.getStart();
			Integer orgSpanEnd=connNERSpan.getEnd();
			String spanType=connNERSpan.getType();
			// The base width must equal the word count getBaseQuery writes for the same type text,
			// or later base indices shift.
			Integer spanTypeTokensCount=RAZUtil.splitByWhiteSpace(spanType).length;
			Integer baseSpanStart=baseIndexCounter;
			baseIndexCounter+=spanTypeTokensCount;
			
			StartEndIndex orgStartEndIndex=new StartEndIndex(orgSpanStart, orgSpanEnd-1);
			StartEndIndex baseStartEndIndex=new StartEndIndex(baseSpanStart, baseIndexCounter-1);
			// Connector ranges go only into the base-to-original map, so lookups from original
			// indices cannot land inside a substituted phrase.
			baseVsOrgStartEndIndexMap.put(baseStartEndIndex, orgStartEndIndex);
			start=connNERSpan.getEnd();
		}
		
		// Tokens after the last connector, or all tokens when none were kept, map one-to-one with
		// the running base offset.
		for(int intermediate=start;intermediate<orgQueryTokens.length;intermediate++){
			StartEndIndex orgStartEndIndex=new StartEndIndex(intermediate, intermediate);
			StartEndIndex baseStartEndIndex=new StartEndIndex(baseIndexCounter, baseIndexCounter++);
			baseVsOrgStartEndIndexMap.put(baseStartEndIndex, orgStartEndIndex);
			orgVSBaseStartEndIndexMap.put(orgStartEndIndex, baseStartEndIndex);
		}
		
		
		Long endTime=System.currentTimeMillis();
		NLPTracer.endMethodAction("NLPCoreEngine.updateBaseAndOrgStartEndIndexMap", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND,true);
	}

	/**
	 * Converts base spans to original indices. It first tries an exact match on the inclusive
	 * range (start, end-1), which covers single tokens and whole substituted phrases. Example:
	 * base [1,4) matches key (1,3) and becomes original [1,3).
	 */
	private Span[] getOrgQuerySpans(Map<StartEndIndex,StartEndIndex>baseVSOrgStartEndIndex, Span[] baseNERSpans) {
		
		List<Span> orgSpanList=new ArrayList<>();
		for (Span baseNERSpan : baseNERSpans) {
			Integer startIndex=baseNERSpan.getStart();
			Integer endIndex=baseNERSpan.getEnd();
			String spanType=baseNERSpan.getType();
			double probablity=baseNERSpan.getProb();
			StartEndIndex startEndIndex=new StartEndIndex(startIndex, endIndex-1);
			
			if(baseVSOrgStartEndIndex.containsKey(startEndIndex)){
				StartEndIndex orgStartEndIndex=baseVSOrgStartEndIndex.get(startEndIndex);
				Span orgSpan=new Span(orgStartEndIndex.getStartIndex(), orgStartEndIndex.getEndIndex()+1,spanType,probablity);
				orgSpanList.add(orgSpan);
			}
			else{
				// Otherwise the first and last tokens are looked up as single-token keys. Example:
				// base [4,6) with 4→3 and 5→4 becomes [3,5). If either lookup fails, such as a
				// span edge inside a phrase, the span is dropped.
				StartEndIndex tempBaseStartEndIndex1=new StartEndIndex(startIndex,startIndex);
				StartEndIndex tempOrgStartEndIndex1=baseVSOrgStartEndIndex.get(tempBaseStartEndIndex1);
				StartEndIndex tempBaseStartEndIndex2=new StartEndIndex(endIndex-1, endIndex-1);
				StartEndIndex tempOrgStartEndIndex2=baseVSOrgStartEndIndex.get(tempBaseStartEndIndex2);
				if(tempOrgStartEndIndex1!=null && tempOrgStartEndIndex2!=null){
					Integer orgStartIndex=tempOrgStartEndIndex1.getStartIndex();
					Integer orgEndIndex=tempOrgStartEndIndex2.getStartIndex();
					// The last token's end index is preferred, and its start is used only when the
					// end is -1.
					if(tempOrgStartEndIndex2.getEndIndex()!=-1){
						orgEndIndex=tempOrgStartEndIndex2.getEndIndex();
					}
					Span orgSpan=new Span(orgStartIndex, orgEndIndex+1,spanType,probablity);
					orgSpanList.add(orgSpan);
				}
			}
		}
		return orgSpanList.toArray(new Span[orgSpanList.size()]);
	}
	
	/**
	 * Builds the base query by replacing each span's tokens with its type text, in the set's
	 * iteration order. Example: tokens a b c d e and span [1,3) typed "x y z" give "a x y z d e".
	 * The trailing space is trimmed.
	 */
	private String getBaseQuery(String[] standardizedTokens, Set<Span> baseSpans) {
		
		StringBuilder baseQueryBuilder=new StringBuilder("");
		
		HashMap<Integer, String> tokensMap=new HashMap<>();
		for(int i=0;i<standardizedTokens.length;i++){
			tokensMap.put(i, standardizedTokens[i]);
		}
		
		Integer start=0;
		Integer end=null;
		
		for (Span nerSpan : baseSpans) {
			end=nerSpan.getStart();
			String spanType=nerSpan.getType();
			for(int intermediate=start;intermediate<end;intermediate++){
				baseQueryBuilder.append(tokensMap.get(intermediate));
				baseQueryBuilder.append(" ");
			}
			// The type text replaces the covered tokens, and copying resumes at the span's
			// exclusive end.
			baseQueryBuilder.append(spanType);
			start=nerSpan.getEnd();
			baseQueryBuilder.append(" ");
		}
		
		for(int intermediate=start;intermediate<standardizedTokens.length;intermediate++){
			baseQueryBuilder.append(tokensMap.get(intermediate));
			baseQueryBuilder.append(" ");
		}
		return baseQueryBuilder.toString().trim();
	}
	
	/**
	 * With no request the unbiased model is used. A MODELTYPE parameter is parsed as an integer,
	 * and a non-numeric value throws NumberFormatException out of this method. Without the
	 * parameter, the configured type decides: DEVSETUP selects unbiased and anything else selects
	 * biased.
	 */
	public int getNERModelType(final HttpServletRequest request) {

		Integer nerModelType = RAZConstants.UNBIASED_MODEL;
		if (request != null) {
			String modelTypeParam = null;
			try {
				modelTypeParam = request.getParameter("MODELTYPE");
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, e.getMessage());
			}
			// A failure reading the parameter is logged and leaves modelTypeParam null, so the
			// configured default applies.
			nerModelType = modelTypeParam == null ? (RAZUtil.getNERModelType().equals("DEVSETUP") ? RAZConstants.UNBIASED_MODEL : RAZConstants.BIASED_MODEL) : Integer.parseInt(modelTypeParam);
		}
		return nerModelType;
	}

	/**
	 * Type 1 selects the standardized tokens and every other value selects the stemmed tokens.
	 * getNERInStringFormat reuses this so stored spans line up with the same tokens.
	 */
	public String[] getNERTokens(int nerModelType, String[] standardizedTokens, String[] stemmedTokens) {
		if (nerModelType == 1) {
			return standardizedTokens;
		}
		return stemmedTokens;
	}

	
	/**
	 * Resolves the chunker type from the request before delegating.
	 */
	public Span[] getChunkSpans(Span[] existingChunkSpans, Span[] namedEntitySpan,
			String[] standardizedTokens, String[] stemmedTokens, Long zdbID,final HttpServletRequest request) {
		Integer chunkerModelType = getChunkerModelType(request);
		return getChunkSpans(existingChunkSpans,namedEntitySpan,standardizedTokens,stemmedTokens,chunkerModelType,zdbID,request);
	}
	
	/**
	 * Existing spans are returned untouched. A chunker failure is logged and yields an empty
	 * array, so processing continues without chunk spans.
	 */
	public Span[] getChunkSpans(Span[] existingChunkSpans, Span[] namedEntitySpan,
			String[] standardizedTokens, String[] stemmedTokens,
			Integer chunkerType,Long zdbID,final HttpServletRequest request) {
		
		if (existingChunkSpans != null) {
			return existingChunkSpans;
		}
		if (chunkerType == null) {
			chunkerType = getChunkerModelType(request);
		}
		ChunkerInterface chunkerImpl = ChunkerFactory.getChunkerInstance(chunkerType);
		String[] tokens = getChunkerTokens(chunkerType, standardizedTokens, stemmedTokens);
		Span[] chunkSpans = new Span[0];
		try {
			chunkSpans = chunkerImpl.chunk(tokens, namedEntitySpan);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding chunker spans", e);
		}
		return chunkSpans;
	}

	/**
	 * Returns the standardized tokens for every chunker type, and the stemmed tokens are not used.
	 */
	public String[] getChunkerTokens(int chunkerType, String[] standardizedTokens, String[] stemmedTokens) {

		return standardizedTokens;
	}

	/**
	 * Defaults to the hybrid chunker. A missing or non-numeric CHUNKERTYPE makes parseInt throw,
	 * which is caught and logged at INFO level, keeping the hybrid value.
	 */
	public int getChunkerModelType(final HttpServletRequest request) {

		int chunkerModelType = RAZConstants.HYBRID_CHUNKER;
		if (request != null) {
			try {
				chunkerModelType = Integer.parseInt(request.getParameter("CHUNKERTYPE"));
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "There is no explicit chunker type so choosing hybrid chunker");
			}
		}
		return chunkerModelType;
	}

	public String[] tokenizeOrgSentence(String orgSentence,String[] stdTokens) throws IOException{
		Tokenizer tokenizer= RAZUtil.getTokenizerClass();
		return tokenizeOrgSentence(orgSentence, stdTokens,tokenizer);
		
	}
	
  /**
   * Recovers original-case tokens by slicing the space-removed sentence with the cumulative
   * lengths of the standardized tokens. This relies on the standardized tokens, written back to
   * back, having the same lengths as that string.
   */
  public String[] tokenizeOrgSentence(String orgSentence,String[] stdTokens,Tokenizer tokenizer) throws IOException{
		
		try {
			String spaceTrimmedOrgSentence=ASUtil.removeSpaces(orgSentence);
			List<String> orgSentenceTokens=new ArrayList<>();
			int counter=0;
			for (String token : stdTokens) {
				int startIndex=counter;
				int endIndex=counter+token.length();
				counter=endIndex;
				// Example: "Show Sales" with tokens show and sales gives "ShowSales", sliced into
				// [0,4) "Show" and [4,9) "Sales".
				String orgToken=spaceTrimmedOrgSentence.substring(startIndex, endIndex);
				orgSentenceTokens.add(orgToken);
			}
			return orgSentenceTokens.toArray(new String[orgSentenceTokens.size()]);
		} catch (Exception e) {
			// An out-of-range slice or a null token array lands here, and the result then comes
			// from the tokenizer, whose token count can differ from stdTokens.
			return tokenizer.tokenizeME(orgSentence);
		}
	}
	
	/**
	 * Replaces null historical spans with an empty array and passes them on as autosuggest spans,
	 * together with a fresh time-log array.
	 */
	public QueryDetails processSentence(final String sentence, final String[] queryTokens,
			final String[] stdQueryTokens, final String[] stemmedQueryTokens, final Span[] existingNERSpans,
			final Span[] existingChunkSpans, final Map<Span, MetaDataInfo[]> spanWiseMetaDataInformation,
			Span[] historicalSpans, final Boolean usePartialDictMatches, final Long zdbID,final Long clusterID,final HttpServletRequest request)
			throws CloneNotSupportedException, JSONException, Exception {

		if (historicalSpans == null) {
			historicalSpans = new Span[0];
		}
		return processSentence(sentence,queryTokens, stdQueryTokens, stemmedQueryTokens, existingNERSpans,
				existingChunkSpans, spanWiseMetaDataInformation, historicalSpans,
				usePartialDictMatches,zdbID,clusterID,request,new JSONArray());
	}
		
	/**
	 * The main pipeline: standardize, tokenize, recover original-case tokens, stem, preprocess
	 * double quotes, recognize, chunk, and extract QueryDetails. Each precomputed argument that is
	 * non-null replaces its stage.
	 */
	public QueryDetails processSentence(final String sentence, final String[] queryTokens,
			final String[] stdQueryTokens, final String[] stemmedQueryTokens, final Span[] existingNERSpans,
			final Span[] existingChunkSpans, final Map<Span, MetaDataInfo[]> spanWiseMetaDataInformation,
			final Span[] autoSuggestSpans, final Boolean usePartialDictMatches,final Long zdbID,final Long clusterID, final HttpServletRequest request,final JSONArray timeLogger)
			throws IOException, CloneNotSupportedException, JSONException, Exception {

		Long startNLPCoreEngineTime = System.currentTimeMillis();
		NLPTracer.startMethodAction("NLPCoreEngine.processSentence", new StringTrace(sentence));
		
		LOGGER.log(Level.INFO, "Processing query - " + sentence);
		Tokenizer tokenizer = RAZUtil.getTokenizerClass();
		
		String standardizedQuery;
		// Standardization trims and lowercases. It is skipped when queryTokens is non-null, and
		// standardizeQuery needs a non-null sentence.
		if(queryTokens==null)
			standardizedQuery = standardizeQuery(sentence);
		else
			standardizedQuery = sentence;
		
		// The raw sentence is rejected once its length reaches MAX_CHARACTERS_ALLOWED_IN_QUERY.
		if(sentence != null && sentence.length() >= RAZConstants.MAX_CHARACTERS_ALLOWED_IN_QUERY){
			throw new Exception("Query is size exceeds 500. So, request is killed");
		}
		
		String[] standardizedTokens;
		
		// Dictionary matches over the whitespace-split query guide the tokenizer, so multi-word
		// dictionary entries can stay together.
		if (stdQueryTokens == null) {
			NERDictionaryMatcher dictionaryMatcher = new NERDictionaryMatcher();
			String[] tokens=RAZUtil.splitByWhiteSpace(standardizedQuery);
			Span[] dictSpanArr = dictionaryMatcher.getDictionaryMatches(tokens, false,zdbID,clusterID,request);
			standardizedTokens = tokenizer.tokenizeME(standardizedQuery,dictSpanArr, zdbID, clusterID, request);
		} else {
			standardizedTokens = stdQueryTokens;
		}
		// Original-case tokens are aligned to the standardized tokens by length, using the trimmed
		// sentence.
		String[] tokensAfterTokenization = tokenizeOrgSentence(sentence.trim(),standardizedTokens, tokenizer);
		
		Stemmer stemmer=new Stemmer();  

		
		String[] stemmedTokens;
		if (stemmedQueryTokens == null) {
			stemmedTokens = stemmer.stemTokens(standardizedTokens,true);
		} else {
			stemmedTokens = stemmedQueryTokens;
		}

		
		// A length mismatch is only logged. Because stemmed tokens may be chosen for NER,
		// index-based spans can then drift.
		if (stemmedTokens.length != standardizedTokens.length) {
			LOGGER.log(Level.WARNING,"Number of stemmed tokens NOT equal to number of tokens. This will cause problems during extraction.");
		}
		String queryFromStandardizedTokens = getQueryUsingTokens(standardizedTokens);
		String queryFromStemmedTokens = getQueryUsingTokens(stemmedTokens);
		Long dicCreationStartTime = System.currentTimeMillis();
		Long dicCreationEndTime = System.currentTimeMillis();
		NLPTracer.addMessageAction("NLPCoreEngine.processSentence", new StringTrace("Total time taken for dictionary map creation="+(dicCreationEndTime - dicCreationStartTime) + "ms"));
		
		Integer nerModelType = getNERModelType(request);
		
		// Preprocessing runs even when NER spans are supplied, because its result is also needed
		// for the autosuggest spans.
		PreProcessedInfo preProcessedInfo=getPreProcessedInfo(standardizedTokens, usePartialDictMatches,zdbID, clusterID, request);

		Span[] autoSuggestSpansAfterPreProcessing=getAutoSuggestSpansAfterPreProcessing(standardizedTokens, autoSuggestSpans, preProcessedInfo);	
		
		// The autosuggest spans passed here are already re-indexed by the preprocessing step.
		Span[] namedEntitySpan = getNERSpans(existingNERSpans, standardizedQuery, standardizedTokens,preProcessedInfo,stemmedTokens,nerModelType,autoSuggestSpansAfterPreProcessing,usePartialDictMatches,zdbID,clusterID,request);
		
		Integer chunkerModelType = getChunkerModelType(request);
		// The chunker receives the NER spans, so chunking must follow recognition.
		Span[] chunkSpan = getChunkSpans(existingChunkSpans, namedEntitySpan, standardizedTokens,stemmedTokens,chunkerModelType,zdbID,request);
		Long startQueryDetails = System.currentTimeMillis();
		// The extractor pairs standardized and original-case tokens to read spans and their
		// metadata.
		ExtractQueryDetailsForReports extractQueryDetailsForReports = new ExtractQueryDetailsForReports(standardizedTokens, tokensAfterTokenization);
		QueryDetails queryDetails = extractQueryDetailsForReports.extract(namedEntitySpan, chunkSpan, spanWiseMetaDataInformation);
		Long endQueryDetails = System.currentTimeMillis();
		ASUtil.appendTimeLog(startQueryDetails, endQueryDetails, "NLPCoreEngine.processSentence.getChunkSpans", timeLogger);
		
		// Stores the inputs, derived tokens, spans and chosen model types, so the string-format
		// helpers below can rebuild the same token view.
		queryDetails.addAdditionalDetails(sentence, standardizedQuery, queryFromStandardizedTokens,
				queryFromStemmedTokens, standardizedTokens, tokensAfterTokenization, stemmedTokens, namedEntitySpan, chunkSpan, nerModelType,
				chunkerModelType);

		
		Long endNLPCoreEngineTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("NLPCoreEngine.processSentence", new StringTrace("Total time taken is=" + (endNLPCoreEngineTime - startNLPCoreEngineTime) + "ms"));
		
		return queryDetails;

	}
	

	/**
	 * Example: "  Top Sales " becomes "top sales". Lowercasing uses the default locale.
	 */
	public String standardizeQuery(final String query) {

		String returnQuery = query.trim();
		returnQuery = returnQuery.toLowerCase();
		return returnQuery;

	}

	/**
	 * Keeps a connector span when it overlaps no merged dictionary span. With overlaps, it is kept
	 * only under partial dictionary matching. A single overlap must have probability below
	 * LOW_THRESHOLD_PROBABILITY_FOR_DICT_DIRECT_MATCH. Several overlaps must all be at or below
	 * it.
	 */
	private Set<Span> getValidConnectorSynonyms(Span[] connectorSpanArr, Span[] dictSpanArr, Boolean usePartialDictMatches) throws Exception {
		
		MergeSpansInterface mergeSpanImpl = new DefaultMergeSpansImpl();
		// Dictionary spans are merged first, so overlapping matches count as one conflict.
		dictSpanArr=mergeSpanImpl.mergeSpans(dictSpanArr);
		Set<Span> validConnSpans=new LinkedHashSet<>();
		
		for (Span connectorSpan : connectorSpanArr) {
			Span[] conflictSpanArr = getConflictSpans(dictSpanArr, connectorSpan);
			if (conflictSpanArr.length == 0) {
				validConnSpans.add(connectorSpan);
			} else {
				// Without partial dictionary matching, any overlap discards the connector span.
				if (conflictSpanArr.length > 0 && usePartialDictMatches) {
					if (conflictSpanArr.length == 1) {
						if (conflictSpanArr[0].getProb() < RAZConstants.LOW_THRESHOLD_PROBABILITY_FOR_DICT_DIRECT_MATCH) {
							validConnSpans.add(connectorSpan);
						}
					} else {
						Boolean hasDirectMatch = false;
						for (Span conflictSpan : conflictSpanArr) {
							if (conflictSpan.getProb() > RAZConstants.LOW_THRESHOLD_PROBABILITY_FOR_DICT_DIRECT_MATCH) {
								hasDirectMatch = true;
								break;
							}
						}
						if (!hasDirectMatch) {
							validConnSpans.add(connectorSpan);
						}
					}
				}
			}
		}
		return validConnSpans;
	}

	/**
	 * Returns every span overlapping newSpan, treating ends as exclusive. Example: newSpan [2,4)
	 * conflicts with [3,5) but not with [4,6). An equal start always counts as a conflict, even
	 * for empty spans.
	 */
	private Span[] getConflictSpans(Span[] nerSpanArr, Span newSpan) {
		ArrayList < Span > conflictSpanArr = new ArrayList < > ();
		int start = newSpan.getStart();
		int end = newSpan.getEnd();
		int nerSpanArrLen = nerSpanArr.length;
		for (int i = 0; i < nerSpanArrLen; i++) {
			Span currSpan = nerSpanArr[i];
			int currSpanStart = currSpan.getStart();
			int currSpanEnd = currSpan.getEnd();
			if (start < currSpanStart) {
				if (end <= currSpanStart) {} else {
					conflictSpanArr.add(currSpan);
				}
			} else if (start > currSpanStart) {
				if (start >= currSpanEnd) {} else {
					conflictSpanArr.add(currSpan);
				}
			} else {
				conflictSpanArr.add(currSpan);
			}
		}
		return conflictSpanArr.toArray(new Span[conflictSpanArr.size()]);
	}
	
	private Map<Integer, Integer> getBaseVsOrgIndeces(Set<Span> validConnSpans) {

		Map<Integer,Integer> baseVSOrgIndecesMap=new LinkedHashMap<>();
		
		Integer start=0;
		Integer end=null;
		
		Integer counter=0;
		for (Span validConnSpan : validConnSpans) {
			end=validConnSpan.getStart();
			
			for(int intermediate=start;intermediate<end;intermediate++){
				baseVSOrgIndecesMap.put(counter++, 1);
			}
			
			Integer baseTokenCounter=0;
			for(int i=validConnSpan.getStart();i<validConnSpan.getEnd();i++){
				baseTokenCounter++;
			}
			baseVSOrgIndecesMap.put(counter++, baseTokenCounter);
			
			start=validConnSpan.getEnd();
		}
		return baseVSOrgIndecesMap;
	}	

	private Span[] convertCharacterToWordSpans(Span[] characterSpans, String[] tokens) {
		List<Span> wordSpans = new ArrayList<>();
		Map<Integer, Integer> wordEndIndexVsArrayIndex = new HashMap<>();
		Map<Integer, Integer> wordStartIndexVsArrayIndex = new HashMap<>();

		// Character offsets assume tokens are separated by a single space
		int counter = 0;
		for (int i = 0; i < tokens.length; i++) {
			String token = tokens[i];
			int tokenLength = token.length();
			wordStartIndexVsArrayIndex.put(counter, i);
			counter += tokenLength;
			wordEndIndexVsArrayIndex.put(counter, i);
			counter++;
		}

		for (Span characterSpan : characterSpans) {
			Integer startWordSpan = null, endWordSpan = null;
			Integer startCharSpan = characterSpan.getStart();
			Integer endCharSpan = characterSpan.getEnd();
			String spantype = characterSpan.getType();
			if (wordStartIndexVsArrayIndex.containsKey(startCharSpan)) {
				startWordSpan = wordStartIndexVsArrayIndex.get(startCharSpan);
			}
			if (wordEndIndexVsArrayIndex.containsKey(endCharSpan)) {
				endWordSpan = wordEndIndexVsArrayIndex.get(endCharSpan);
			}
			if (startWordSpan != null && endWordSpan != null) {
				Span span = new Span(startWordSpan, endWordSpan + 1, spantype);
				wordSpans.add(span);
			}
		}
		return wordSpans.toArray(new Span[wordSpans.size()]);
	}

	/**
	 * Joins tokens with single spaces and trims the ends.
	 */
	private String getQueryUsingTokens(String[] tokens) {
		StringBuilder builder = new StringBuilder();
		for (String token : tokens) {
			builder.append(token).append(" ");
		}
		String sentence = builder.toString();
		sentence = sentence.trim();
		return sentence;
	}

	
	/**
	 * Picks standardized or stemmed tokens by the stored NER model type, so the printed spans
	 * index the same tokens recognition used.
	 */
	public static String getNERInStringFormat(final QueryDetails queryDetails) {
		
		int nerModelType=queryDetails.getNERType();
		String[] standardizedTokens = queryDetails.getStandardizedTokens();
		String[] stemmedTokens = queryDetails.getStemmedTokens();
		NLPCoreEngine nlpCoreEngine = new NLPCoreEngine();
		String[] tokens=nlpCoreEngine.getNERTokens(nerModelType, standardizedTokens, stemmedTokens);
		Span[] nerSpans = queryDetails.getNERTags();
		
		return RAZUtil.convertSpansToString(nerSpans, tokens);
	}
	
	/**
	 * Chunk spans are printed against the standardized tokens, since getChunkerTokens returns
	 * those for every type.
	 */
	public static String getChunkerInStringFormat(QueryDetails queryDetails) {

		int chunkerModelType=queryDetails.getChunkType();
		String[] standardizedTokens = queryDetails.getStandardizedTokens();
		String[] stemmedTokens = queryDetails.getStemmedTokens();
		NLPCoreEngine nlpCoreEngine = new NLPCoreEngine();
		String[] tokens = nlpCoreEngine.getChunkerTokens(chunkerModelType, standardizedTokens, stemmedTokens);
		Span[] chunkSpans = queryDetails.getChunkTags();
		
		return RAZUtil.convertSpansToString(chunkSpans, tokens);
	}
	
	/**
	 * Formats the original-case tokens recovered by tokenizeOrgSentence.
	 */
	public static String getTokenizedSentenceFromQueryDetails(QueryDetails queryDetails){        	
		return DataModelProcessorUtil.arrayToString(queryDetails.getOrgTokens());
	}	
	
}
