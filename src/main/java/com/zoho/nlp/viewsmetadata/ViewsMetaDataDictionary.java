/*
 * Finds where the tokens of a user query match entries stored in a views-metadata tree, and
 * records each match as a scored span in a DataDictSpan. The constructor runs the whole pipeline
 * once. Leaf lookups for each token are grouped into candidate phrases. The token matches of each
 * phrase are merged per ID holder and split into exactly and partially matched data. Each match
 * that passes the token-position check becomes a span whose probability depends on its match
 * category or token counts. Callers read the result through getDictSpans.
 */
package com.zoho.nlp.viewsmetadata;

import com.zoho.nlp.matchfinder.AbstractMisc;
import com.zoho.nlp.matchfinder.AbstractTreeDictionary;
import com.zoho.nlp.matchfinder.DataDictSpanCategory;
import com.zoho.nlp.matchfinder.DataMatchStage;
import com.zoho.nlp.matchfinder.DictInfo;
import com.zoho.nlp.matchfinder.DictInterface;
import com.zoho.nlp.matchfinder.MatchCategory;
import com.zoho.nlp.matchfinder.MatchDetails;
import com.zoho.nlp.matchfinder.MatchFinderType;
import com.zoho.nlp.matchfinder.QueryCategory;
import com.zoho.nlp.matchfinder.data.DataDictSpan;
import com.zoho.nlp.matchfinder.data.DataMatchCategory;
import com.zoho.nlp.matchfinder.data.DataMatchUtil;
import com.zoho.nlp.matchfinder.data.DataMiscImpl;
import com.zoho.nlp.matchfinder.data.TreeDataInterface;
import com.zoho.nlp.matchfinder.data.TreeDataUtil;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.treedatastructure.TreeInterface;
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

public class ViewsMetaDataDictionary extends AbstractTreeDictionary {
	
	// Initializing the Logger
	private static final Logger LOGGER = Logger.getLogger(ViewsMetaDataDictionary.class.getName());
	
	/**
	 * Collects every span found for the tokens given to the constructor; each updateDictSpans pass
	 * adds to it.
	 */
	private DataDictSpan dictSpan;
	/**
	 * Used both for the per-token tree lookups and when splitting phrase matches into exact and
	 * partial entries.
	 */
	private DictInterface trieDataImpl;
	
	private HttpServletRequest request;

	public ViewsMetaDataDictionary(String[] tokens, ViewsMetaDataMatchFinderModel dataMatchFinderModel, TreeDataInterface trieDataImpl, Boolean doStemSearch, int maxEdits) throws Exception {
		this.request = request;
		this.trieDataImpl = trieDataImpl;
		dictSpan = new DataDictSpan();
		// Any failure is logged and swallowed, so the instance still builds and dictSpan may hold
		// only the spans added before the failure.
		try {
			updateDictSpans(tokens, dataMatchFinderModel.getTree(), dataMatchFinderModel.getModelKey(), doStemSearch, maxEdits);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while getting spans using column dictionary", e);
		}
	}

	public DataDictSpan getDictSpans() {
		return dictSpan;
	}
	
	public void updateDictSpans(String[] tokens, TreeInterface dataTrie, String modelKey, Boolean doStemSearch, int maxEdits) throws Exception {
		// For each token index, this holds the leaves found in the tree, grouped by query
		// category.
		Map<Integer, Map<QueryCategory, Set<Leaf>>> tokenWiseMatches = getIndexWiseMatches(tokens, dataTrie, modelKey, MatchFinderType.DATA, trieDataImpl, doStemSearch, maxEdits, null);
		// Each row is one candidate phrase, given as the token indices that belong to it.
		Integer[][] indeces = getProbablePhraseIndeces(tokenWiseMatches);
		for (int i = 0; i < indeces.length; i++) {

			int phraseTokensCount = indeces[i].length;
			Integer phraseStartIndexCount = getMinIndex(indeces[i]);
			// A phrase with no start index is skipped rather than scored.
			if (phraseStartIndexCount == null) {
				continue;
			}

			updateDictSpans(indeces[i], tokenWiseMatches, phraseTokensCount, phraseStartIndexCount, tokens);
		}
	}

	/**
	 * Handles one candidate phrase. It gathers the match details of each of its tokens and
	 * accumulates them per ID holder with the token's position. It then turns the totals into
	 * exact and partial span entries.
	 */
	public void updateDictSpans(Integer[] probablePhraseIndeces, Map<Integer, Map<QueryCategory, Set<Leaf>>> indexWiseMatchInfo,
			int phraseTokensCount, int phraseStartIndex, String[] tokens) throws IOException, Exception {

		// Shared across all tokens of the phrase, so the positions each ID holder matched at build
		// up over the loop.
		Map<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>> idHolderVSTokenPositions = new HashMap<>();
		Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> idHolderMatchInfo = new HashMap<>();
		for (int i = 0; i < probablePhraseIndeces.length; i++) {

			// The token index is narrowed to a short to serve as the word position.
			short wordPos = probablePhraseIndeces[i].shortValue();

			Integer index = probablePhraseIndeces[i];
			Map<QueryCategory, Set<Leaf>> queryCategoryVSLeaves = indexWiseMatchInfo.get(index);

			// Tokens are lowercased and then stemmed before being compared with the leaves of
			// their index.
			String lowerCasedToken = tokens[index].toLowerCase();
			String stemmedEntityToken = TreeUtil.getStemmedValue(lowerCasedToken);

			Set<MatchDetails> matchDetails = TreeUtil.getMatchDetails(stemmedEntityToken, queryCategoryVSLeaves,
					idHolderVSTokenPositions);
			TreeDataUtil.updateDataOccurencesMap(matchDetails.toArray(new MatchDetails[matchDetails.size()]),
					idHolderMatchInfo, wordPos);

		}

		Map<Span, Set<DictInfo>> exactlyMatchedData = new HashMap<>();
		Map<Span, Set<DictInfo>> partiallyMatchedData = new HashMap<>();

		AbstractMisc dataMiscImpl = new DataMiscImpl();
		// Fills the two span maps from the per-ID-holder totals, given the phrase length.
		TreeUtil.updateProbableDictEntries(idHolderMatchInfo, exactlyMatchedData, partiallyMatchedData, trieDataImpl,
				phraseTokensCount, dataMiscImpl, idHolderVSTokenPositions, null, null);
		updateDictSpans(exactlyMatchedData, partiallyMatchedData, phraseTokensCount, phraseStartIndex);
	}

	/**
	 * Exact entries become spans only when every token position they cover was counted as an
	 * occurrence. Partial entries are all passed on, and both kinds are still subject to the
	 * position check in the helpers.
	 */
	private void updateDictSpans(Map<Span, Set<DictInfo>> exactlyMatchedData,
			Map<Span, Set<DictInfo>> partiallyMatchedData, int phraseTokensCount, int phraseStartIndex) throws Exception {

		Iterator allTokensMatchedIterator = exactlyMatchedData.entrySet().iterator();
		while (allTokensMatchedIterator.hasNext()) {

			@SuppressWarnings("unchecked")
			Map.Entry<Span, Set<DictInfo>> entry = (Map.Entry<Span, Set<DictInfo>>) allTokensMatchedIterator.next();
			Span span = entry.getKey();
			Set<DictInfo> dictMetaSet = entry.getValue();
			for (DictInfo dictMeta : dictMetaSet) {
				
				int enteredTokensMatchCount = dictMeta.getMatchDetails().getOccurenceCount();
				int subPhraseTokensCount = dictMeta.getMatchDetails().getUserTokenPosList().size();
				// For example, a match seen at 2 user positions with an occurrence count of 2 is
				// kept, while a count of 1 over 2 positions is dropped.
				if (enteredTokensMatchCount == subPhraseTokensCount) {
					updateAllTokensMatchedDictSpans(dictMeta, span, dictMeta.getIDHolder());
					
				}
				
			}
		}

		Iterator partialColIterator = partiallyMatchedData.entrySet().iterator();
		while (partialColIterator.hasNext()) {
			
			@SuppressWarnings("unchecked")
			Map.Entry<Span, Set<DictInfo>> entry = (Map.Entry<Span, Set<DictInfo>>) partialColIterator.next();
			Span span = entry.getKey();
			Set<DictInfo> dictMetaSet = entry.getValue();
			for (DictInfo dictMeta : dictMetaSet) {
				updatePartialTokensMatchedDictSpans(dictMeta, span);
			}
		}
	}

	private void updateAllTokensMatchedDictSpans(DictInfo dictInfo, Span span,
			AbstractIDHolder dataIDHolder) throws Exception {
		
		// Works on a shallow copy, so the check cannot change the list that the MatchDetails
		// holds.
		ArrayList<Integer> userTokenPostList = (ArrayList<Integer>)dictInfo.getMatchDetails().getUserTokenPosList().clone();
		if(allTokensPresentAdjacentToEach(userTokenPostList)) {
			
			MatchDetails matchDetails = dictInfo.getMatchDetails();
			byte matchCategoryByteValue = matchDetails.getMatchCategory();

			DataMatchCategory dataMatchCategory = DataMatchUtil
					.getDataMatchCategory(matchCategoryByteValue);

			// Only the category cases listed here add a span; any other category falls through and
			// adds nothing.
			switch (dataMatchCategory) {

			case DATA:
			case DATA_STEMMED:
			case DATA_SYNONYM:
			case DATA_SYNONYM_STEMMED:
				
				// Tokens matched out of their original order get a slightly lower probability
				Double probability = 1D;
				Boolean isOrdered = TreeUtil.isOrdered(dictInfo.getMatchDetails().getOrgMetaTokenPosList());
				// For example, stored tokens matched at positions [1, 0] are not ordered, so the
				// span scores 0.95 instead of 1.
				if(!isOrdered) {
					probability = 0.95D;
				}
				
				// A new Span is built because an OpenNLP Span takes its probability at
				// construction.
				span = new Span(span.getStart(), span.getEnd(), span.getType(), probability.doubleValue());
				DataDictSpanCategory dictSpanCategory = new DataDictSpanCategory(DataMatchStage.DATA_ACTUAL_DIRECT, span);
				
				dictSpanCategory.addID(dataIDHolder);
				
				dictSpan.addDictSpanCategory(span, dictSpanCategory);
				break;

			case DATA_FUZZY:
			case DATA_SYNONYM_FUZZY:
				// Fuzzy matches always get a fixed 0.6, whatever their token order.
				Double fuzzyProbability = 0.6D;
				span = new Span(span.getStart(), span.getEnd(), span.getType(), fuzzyProbability.doubleValue());
				DataDictSpanCategory fuzzyDictSpanCategory = new DataDictSpanCategory(DataMatchStage.DATA_FUZZY, span);
				
				fuzzyDictSpanCategory.addID(dataIDHolder);
				
				dictSpan.addDictSpanCategory(span, fuzzyDictSpanCategory);
				break;
			
			}
		}

	}
	
	/**
	 * Adds a DATA_ACTUAL_PARTIAL span, scored by how closely the number of matched user tokens
	 * agrees with the token count of the stored entry.
	 */
	private void updatePartialTokensMatchedDictSpans(DictInfo dictInfo, Span span) throws Exception {
		
		ArrayList<Integer> userTokenPostList = (ArrayList<Integer>)dictInfo.getMatchDetails().getUserTokenPosList().clone();
		if(allTokensPresentAdjacentToEach(userTokenPostList)) {
			
			MatchDetails matchInfo = dictInfo.getMatchDetails();
			AbstractIDHolder dataIDHolder = dictInfo.getIDHolder();
			
			int userTokensLength = matchInfo.getUserTokenPosList().size();
			int metaTokensLength = matchInfo.getActualTokensCount();
			
			// Probability is the ratio of the smaller token count to the larger one
			Double probability = 1D;
			// For example, 2 user tokens against a 3-token stored value give 2/3 ≈ 0.67, and 4
			// against 2 give 0.5; equal counts give 1.
			if (userTokensLength < metaTokensLength) {
				probability = (double) userTokensLength / (double) metaTokensLength;
			} else {
				probability = (double) metaTokensLength / (double) userTokensLength;
			}
			
			span = new Span(span.getStart(), span.getEnd(), span.getType(), probability);
			DataDictSpanCategory dictSpanCategory = new DataDictSpanCategory(DataMatchStage.DATA_ACTUAL_PARTIAL, span);
			
			dictSpanCategory.addID(dictInfo.getIDHolder());
			
			dictSpan.addDictSpanCategory(span, dictSpanCategory);
		}
	}
}
