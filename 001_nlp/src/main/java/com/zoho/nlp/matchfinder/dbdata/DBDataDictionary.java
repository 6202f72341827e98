/*
 * Finds runs of query tokens that match stored database values and turns them into ranked spans.
 * The constructor does all the work. It gathers per-token matches from the model's tree, groups
 * token indexes into probable phrases, and scores each phrase separately. Each match is sent down
 * an all-tokens or a partial path, and only adjacent token positions become spans. Every surviving
 * match is added as a category to one shared DBDataDictSpan, which getDictSpans returns
 * afterwards.
 */
package com.zoho.nlp.matchfinder.dbdata;

import com.zoho.nlp.datamodel.data.DBDataInterface;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.matchfinder.AbstractMisc;
import com.zoho.nlp.matchfinder.AbstractTreeDictionary;
import com.zoho.nlp.matchfinder.DictInfo;
import com.zoho.nlp.matchfinder.MatchCategory;
import com.zoho.nlp.matchfinder.MatchDetails;
import com.zoho.nlp.matchfinder.QueryCategory;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaDictionary;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class DBDataDictionary extends AbstractTreeDictionary
{
	private static final Logger LOGGER = Logger.getLogger(DBMetaDictionary.class.getName());
	
	/**
	 * Collects every span category found while the constructor runs; getDictSpans hands this same
	 * object out rather than a copy.
	 */
	private DBDataDictSpan dictSpan;
	private DBDataInterface trieDBDataImpl;
	
	/**
	 * Same as the main constructor, but passes null for allowedClusters.
	 */
	public DBDataDictionary(String[] tokens,DBDataMatchFinderModel dbDataMatchFinderModel,DBDataInterface trieDataImpl, Boolean doStemMatch, int maxEdits, Long dbID, HttpServletRequest request) throws Exception
	{
		this(tokens,dbDataMatchFinderModel,null, trieDataImpl,doStemMatch,maxEdits,dbID,request);
		this.trieDBDataImpl = trieDataImpl;
	}
	
	/**
	 * Any exception during matching is logged and swallowed, so construction still succeeds and
	 * dictSpan holds whatever was added before the failure, possibly nothing.
	 */
	public DBDataDictionary(String[] tokens,DBDataMatchFinderModel dbDataMatchFinderModel,Set<Long> allowedClusters, DBDataInterface trieDataImpl, Boolean doStemMatch, int maxEdits, Long dbID, HttpServletRequest request) throws Exception 
	{
		// Both fields must be set before updateDictSpans runs, because the matching reads
		// trieDBDataImpl and every result is added to dictSpan.
		this.trieDBDataImpl = trieDataImpl;
		this.dictSpan = new DBDataDictSpan();
		try
		{			
			updateDictSpans(tokens, dbDataMatchFinderModel, allowedClusters, doStemMatch, maxEdits, dbID, request);
		}
		catch(Exception e)
		{
			DBDataDictionary.LOGGER.log(Level.SEVERE, "Exception occured while getting spans using column dictionary",e);
		}
	}

	public DBDataDictSpan getDictSpans() 
	{
		return this.dictSpan;
	}
	
	private void updateDictSpans(String[] tokens,DBDataMatchFinderModel dbDataMatchFinderModel, Set<Long> allowedClusters, Boolean doStemMatch, int maxEdits, Long dbID, HttpServletRequest request) throws Exception 
	{
		// Per token index, the leaves matched under each query category, looked up with the
		// "dbdatatrie" request key.
		Map<Integer, Map<QueryCategory, Set<Leaf>>> tokenWiseMatches = getIndexWiseMatches(tokens, dbDataMatchFinderModel.getTree(), getRequestKey(), trieDBDataImpl, doStemMatch,maxEdits,dbID,request);
		Integer[][] indeces = getProbablePhraseIndeces(tokenWiseMatches);
		for (int i=0;i<indeces.length;i++)
		{
			// The phrase's token count is passed on as the entity count that the stage and rank
			// helpers use.
			int phraseTokensCount = indeces[i].length;
			Integer phraseStartIndexCount = getMinIndex(indeces[i]);
			// A phrase whose start index comes back null is skipped entirely.
			if(phraseStartIndexCount != null)
			{
				updateDictSpans(indeces[i], tokenWiseMatches,allowedClusters, phraseTokensCount, phraseStartIndexCount, tokens, dbID, request);
			}
		}
	}
	
	/**
	 * Builds occurrence details per ID holder across all tokens of one phrase, then splits them
	 * into exact and partial matches before turning them into spans.
	 */
	private void updateDictSpans(Integer[] probablePhraseIndeces, Map<Integer, Map<QueryCategory, Set<Leaf>>> indexWiseMatchInfo, Set<Long> allowedClusters, int phraseTokensCount, int phraseStartIndex, String[] tokens, Long dbID, HttpServletRequest request) throws IOException, Exception
	{
		// Shared across the loop, so token positions gathered for an ID holder accumulate over
		// every token of the phrase.
		Map<AbstractIDHolder, Map<String, LinkedHashSet<Byte>>> idHolderVSTokenPositions = new HashMap<>();
		Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> idHolderMatchDetails = new HashMap<>();
		for(int i=0;i<probablePhraseIndeces.length;i++)
		{
			// The token's index in the query, narrowed to short, is recorded as the word position
			// for this match.
			short wordPos = probablePhraseIndeces[i].shortValue(); //word position that may be part of range
			Map<QueryCategory, Set<Leaf>> queryCategoryVSLeaves = indexWiseMatchInfo.get(probablePhraseIndeces[i]);
			String lowerCasedToken = tokens[probablePhraseIndeces[i]].toLowerCase();
			// Each token is lowercased and then stemmed before its match details are taken from
			// the leaves.
			String stemmedEntityToken = TreeUtil.getStemmedValue(lowerCasedToken);
			Set<MatchDetails> matchDetails = TreeUtil.getMatchDetails(stemmedEntityToken, queryCategoryVSLeaves, idHolderVSTokenPositions);
			DBDataUtil.updateDataOccurencesMap(matchDetails.toArray(new MatchDetails[matchDetails.size()]), allowedClusters, idHolderMatchDetails, wordPos);
		}
		Map<Span, Set<DictInfo>> exactlyMatchedEntries = new HashMap<>();
		Map<Span, Set<DictInfo>> partiallyMatchedEntries = new HashMap<>();
		AbstractMisc dbDataMiscImpl = new DBDataMiscImpl();
		// TreeUtil fills both span maps from the accumulated details. The phrase token count
		// decides what counts as an exact match.
		TreeUtil.updateProbableDictEntries(idHolderMatchDetails,exactlyMatchedEntries,partiallyMatchedEntries, trieDBDataImpl, phraseTokensCount, dbDataMiscImpl, idHolderVSTokenPositions,null,dbID,request);
		updateDictSpans(exactlyMatchedEntries, partiallyMatchedEntries, phraseTokensCount, phraseStartIndex, dbID, request);
	}
	
	/**
	 * Exact matches are processed before partial ones. An exact entry becomes a span only when its
	 * occurrence count equals its token-position count. For example, a count of 2 with positions
	 * [3,4] is added, while a count of 3 with the same two positions is skipped.
	 */
	private void updateDictSpans(Map<Span, Set<DictInfo>> spanVSAllTokensMatchedColIDS, Map<Span, Set<DictInfo>> spanVSPartialTokensMatchedColIDs, int phraseTokensCount, int phraseStartIndex, Long dbID, HttpServletRequest request) throws Exception
	{
		Iterator allTokensMatchedIterator = spanVSAllTokensMatchedColIDS.entrySet().iterator();
		while(allTokensMatchedIterator.hasNext())
		{
			Map.Entry<Span, Set<DictInfo>> entry = (Map.Entry)allTokensMatchedIterator.next();
			Span span = entry.getKey();
			Set<DictInfo> dictMetaSet = entry.getValue();			
			for(DictInfo dictMeta : dictMetaSet)
			{				
				int enteredTokensMatchCount = dictMeta.getMatchDetails().getOccurenceCount();
				int subPhraseTokensCount = dictMeta.getMatchDetails().getUserTokenPosList().size();
				if(enteredTokensMatchCount == subPhraseTokensCount)
				{
					updateAllTokensMatchedDictSpans(dictMeta, span, phraseTokensCount, dbID, request);
				}				
			}
		}

		Iterator partialColIterator = spanVSPartialTokensMatchedColIDs.entrySet().iterator();
		while(partialColIterator.hasNext())
		{
			Map.Entry<Span, Set<DictInfo>> entry = (Map.Entry)partialColIterator.next();
			Span span = entry.getKey();
			Set<DictInfo> dictMetaSet = entry.getValue();			
			for(DictInfo dictMeta : dictMetaSet)
			{	
				updatePartialTokensMatchedDictSpans(dictMeta, span, phraseTokensCount, dbID, request);
			}
		}
	}
	
	/**
	 * Works on a clone of the position list, so the match details keep their own list. If the
	 * positions are adjacent, a direct-match rank is computed and the span is rebuilt with that
	 * rank as its probability. The ID comes from the DictInfo's ID holder.
	 */
	private void updateAllTokensMatchedDictSpans(DictInfo dictMeta, Span span, Integer entitiesCount, Long dbID, HttpServletRequest request) throws Exception 
	{
		ArrayList<Byte> userTokenPostList = (ArrayList<Byte>) dictMeta.getMatchDetails().getUserTokenPosList().clone();
		if(allTokensPresentAdjacentToEach(userTokenPostList))
		{
			MatchDetails matchDetails = dictMeta.getMatchDetails();
			Pair<DBDataMatchSubStage, DBDataMatchRank> dbDataMatchSubStageVSDBDataMatchRank = DBDataUtil.getDirectlyMatchedDataStageRank(matchDetails, entitiesCount);
			DBDataMatchRank dbDataMatchRank = dbDataMatchSubStageVSDBDataMatchRank.getSecond();
			span = new Span(span.getStart(),span.getEnd(),span.getType(),dbDataMatchRank.getRank());
			DBDataDictSpanCategory dictSpanCategory= new DBDataDictSpanCategory(dbDataMatchRank.getDBDataMatchStage(), span);
			dictSpanCategory.addID(dictMeta.getIDHolder());
			this.dictSpan.addDictSpanCategory(span, dictSpanCategory);
		}
	}
	
	/**
	 * Follows the same steps as the all-tokens path, but uses the partial-match rank and takes the
	 * ID from the matched trie leaf, which is cast to DBDataLeaf.
	 */
	private void updatePartialTokensMatchedDictSpans(DictInfo dictMeta, Span span, Integer entitiesCount, Long dbID, HttpServletRequest request) throws Exception 
	{
		ArrayList<Byte> userTokenPostList = (ArrayList<Byte>) dictMeta.getMatchDetails().getUserTokenPosList().clone();
		if(allTokensPresentAdjacentToEach(userTokenPostList))
		{
			MatchDetails matchDetails = dictMeta.getMatchDetails();
			Pair<DBDataMatchSubStage, DBDataMatchRank> dbDataMatchSubStageVSDBDataMatchRank = DBDataUtil.getPartialMatchedDataStageRank(matchDetails, entitiesCount);
			DBDataMatchRank dbDataMatchRank = dbDataMatchSubStageVSDBDataMatchRank.getSecond();
			DBDataLeaf trieDBDataLeaf = (DBDataLeaf) matchDetails.getTrieLeaf();
			span = new Span(span.getStart(),span.getEnd(),span.getType(),dbDataMatchRank.getRank());
			DBDataDictSpanCategory dictSpanCategory = new DBDataDictSpanCategory(dbDataMatchRank.getDBDataMatchStage(), span);
			dictSpanCategory.addID(trieDBDataLeaf.getID());
			this.dictSpan.addDictSpanCategory(span, dictSpanCategory);
		}		
	}
	
	/**
	 * Key that selects this dictionary's tree when token matches are looked up.
	 */
	public static String getRequestKey() 
	{
		return "dbdatatrie";
	}
}
