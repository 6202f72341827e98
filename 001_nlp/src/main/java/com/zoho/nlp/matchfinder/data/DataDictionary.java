/*
 * Builds a DataDictSpan of data-dictionary matches for an array of query tokens against the
 * model's tree. The constructor runs updateDictSpans at once. That step looks up matches for each
 * token index, groups the indexes into probable phrases, and gathers match details for each
 * phrase. TreeUtil.updateProbableDictEntries then splits the entries into exact and partial spans.
 * Each span is scored and merged into dictSpan, which getDictSpans returns. Full matches score 1,
 * or 0.95 when the meta tokens are out of order. Partial matches score the ratio of the smaller
 * token count to the larger one.
 */
package com.zoho.nlp.matchfinder.data;

import com.zoho.nlp.matchfinder.AbstractMisc;
import com.zoho.nlp.matchfinder.AbstractTreeDictionary;
import com.zoho.nlp.matchfinder.DataDictSpanCategory;
import com.zoho.nlp.matchfinder.DataMatchStage;
import com.zoho.nlp.matchfinder.DictInfo;
import com.zoho.nlp.matchfinder.DictInterface;
import com.zoho.nlp.matchfinder.MatchCategory;
import com.zoho.nlp.matchfinder.MatchDetails;
import com.zoho.nlp.matchfinder.QueryCategory;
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
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class DataDictionary extends AbstractTreeDictionary {

	private static final Logger LOGGER = Logger.getLogger(DataDictionary.class.getName());
	
	/**
	 * Collects every scored span. It is created before updateDictSpans runs, so getDictSpans never
	 * returns null even when matching fails.
	 */
	private DataDictSpan dictSpan;

	/**
	 * Tree data source handed to both the index-wise lookup and updateProbableDictEntries.
	 */
	private DictInterface trieDataImpl;

	/**
	 * May be null when the shorter constructor is used; it is only passed through to lookups.
	 */
	private HttpServletRequest request;

	public DataDictionary(String[] tokens, DataMatchFinderModel dataMatchFinderModel, TreeDataInterface trieDataImpl, Boolean doStemSearch, int maxEdits) throws Exception {
		// Delegates with a null request.
		this(tokens, dataMatchFinderModel, trieDataImpl, doStemSearch, maxEdits, null);
	}

	public DataDictionary(String[] tokens, DataMatchFinderModel dataMatchFinderModel, TreeDataInterface trieDataImpl, Boolean doStemSearch, int maxEdits, HttpServletRequest request) throws Exception {
		this.request = request;
		this.trieDataImpl = trieDataImpl;

		/*
		 * Initializing 
		 */
		dictSpan = new DataDictSpan();

		// A matching failure is logged rather than thrown, so construction succeeds and dictSpan
		// keeps whatever spans were added before the failure.
		try{
			updateDictSpans(tokens, dataMatchFinderModel.getTree(), doStemSearch, maxEdits);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while getting spans using column dictionary", e);
		}
	}

	public DataDictSpan getDictSpans() {
		return dictSpan;
	}


	public void updateDictSpans(String[] tokens, TreeInterface dataTrie, Boolean doStemSearch, int maxEdits) throws Exception {

		// Maps each token index to its leaves by query category, using the "datatrie" key from
		// getRequestKey.
		Map<Integer, Map<QueryCategory, Set<Leaf>>> tokenWiseMatches = getIndexWiseMatches(tokens, dataTrie, getRequestKey(), trieDataImpl, doStemSearch, maxEdits, null, request);
		
		// Each row is a group of token indexes that is matched as one phrase.
		Integer[][] indeces = getProbablePhraseIndeces(tokenWiseMatches);

		for(int i=0;i<indeces.length;i++){

			int phraseTokensCount = indeces[i].length;
			// Rows for which getMinIndex returns null are skipped.
			Integer phraseStartIndexCount = getMinIndex(indeces[i]);

			if(phraseStartIndexCount != null){
				updateDictSpans(indeces[i], tokenWiseMatches, phraseTokensCount, phraseStartIndexCount.intValue(), tokens, request);
			}
		}

	}


	public void updateDictSpans(Integer[] probablePhraseIndeces, Map<Integer, Map<QueryCategory, Set<Leaf>>> indexWiseMatchInfo, int phraseTokensCount, int phraseStartIndex, String[] tokens, HttpServletRequest request) throws IOException, Exception {

		// Filled by TreeUtil.getMatchDetails for each token and read again by
		// updateProbableDictEntries, so the same map must be shared across the whole loop.
		Map<AbstractIDHolder, Map<String, LinkedHashSet<Byte>>> idHolderVSTokenPositions = new HashMap<AbstractIDHolder, Map<String, LinkedHashSet<Byte>>>();
		Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> idHolderMatchInfo = new HashMap<>();
		//complete data matches

		for(int i=0;i<probablePhraseIndeces.length;i++) {
			// Token positions are recorded as shorts; the index must also be valid for tokens.
			short wordPos = probablePhraseIndeces[i].shortValue();
			Integer index = probablePhraseIndeces[i];
			Map<QueryCategory, Set<Leaf>> queryCategoryVSLeaves = indexWiseMatchInfo.get(index);			
			String lowerCasedToken = tokens[index].toLowerCase();
			String stemmedEntityToken = TreeUtil.getStemmedValue(lowerCasedToken);

			Set<MatchDetails> matchDetails = TreeUtil.getMatchDetails(stemmedEntityToken, queryCategoryVSLeaves, idHolderVSTokenPositions);

			// updating occurrences data map with currently received matches data
			TreeDataUtil.updateDataOccurencesMap(matchDetails.toArray(new MatchDetails[matchDetails.size()]), idHolderMatchInfo, wordPos);
		}

		// Both maps are outputs that updateProbableDictEntries fills, keyed by the span the
		// entries cover.
		Map<Span, Set<DictInfo>> exactlyMatchedData = new HashMap<>();
		Map<Span, Set<DictInfo>> partiallyMatchedData = new HashMap<>();

		AbstractMisc dataMiscImpl = new DataMiscImpl();

		// obtaining dict metas as a map relative to the span indeces
		TreeUtil.updateProbableDictEntries(idHolderMatchInfo, exactlyMatchedData, partiallyMatchedData, trieDataImpl, phraseTokensCount, dataMiscImpl, idHolderVSTokenPositions, null, null, request);

		updateDictSpans(exactlyMatchedData, partiallyMatchedData, phraseTokensCount, phraseStartIndex, request);

	}

	/**
	 * Exact entries are kept only when every user token counted as an occurrence; partial entries
	 * are all scored.
	 */
	private void updateDictSpans(Map<Span, Set<DictInfo>> exactlyMatchedData, Map<Span, Set<DictInfo>> partiallyMatchedData, int phraseTokensCount, int phraseStartIndex, HttpServletRequest request) throws Exception {

		Iterator allTokensMatchedIterator = exactlyMatchedData.entrySet().iterator();
		while (allTokensMatchedIterator.hasNext()) {
			Map.Entry<Span, Set<DictInfo>> entry = (Map.Entry<Span, Set<DictInfo>>) allTokensMatchedIterator.next();
			Span span = entry.getKey();
			Set<DictInfo> dictMetaSet = entry.getValue();
			for(DictInfo dictMeta : dictMetaSet) {
				// If the occurrence count differs from the number of user token positions (for
				// example 2 against 3), the entry is skipped below.
				int enteredTokensMatchCount = dictMeta.getMatchDetails().getOccurenceCount(); 
				int subPhraseTokensCount = dictMeta.getMatchDetails().getUserTokenPosList().size();

				// checking for match in data columns category
				if((!Objects.equals(enteredTokensMatchCount, subPhraseTokensCount))) {
					continue;
				}

				updateAllTokensMatchedDictSpans(dictMeta, span, dictMeta.getIDHolder(), request);

			}
		}

		Iterator partialColIterator = partiallyMatchedData.entrySet().iterator();
		while (partialColIterator.hasNext()) {
			Map.Entry<Span, Set<DictInfo>> entry = (Map.Entry<Span, Set<DictInfo>>) partialColIterator.next();
			Span span = entry.getKey();
			Set<DictInfo> dictMetaSet = entry.getValue();
			for(DictInfo dictMeta : dictMetaSet){
				updatePartialTokensMatchedDictSpans(dictMeta, span, request);
			}
		}
	}

	private void updateAllTokensMatchedDictSpans(DictInfo dictInfo, Span span, AbstractIDHolder dataIDHolder, HttpServletRequest request) throws Exception {

		// The cast needs the stored list to be an ArrayList at runtime; the clone gives the
		// adjacency check its own copy.
		ArrayList<Byte> userTokenPostList =  (ArrayList<Byte>) dictInfo.getMatchDetails().getUserTokenPosList().clone();

		/*
		 * Checking whether user entered tokens exactly in same sequence in which metatokens are present
		 */
		if(allTokensPresentAdjacentToEach(userTokenPostList)) {
			// unordered meta tokens get a slightly lower probability
			Double probability = 1d;

			// Meta tokens matched out of their stored order lower the probability from 1 to 0.95.
			Boolean isOrdered = TreeUtil.isOrdered(dictInfo.getMatchDetails().getOrgMetaTokenPosList());

			if(!isOrdered){
				probability = .95;
			}

			// A new Span carries the probability while keeping the start, end and type.
			span = new Span(span.getStart(), span.getEnd(), span.getType(), probability);

			DataDictSpanCategory dictSpanCategory = new DataDictSpanCategory(DataMatchStage.DATA_ACTUAL_DIRECT, span);

			dictSpanCategory.addID(dataIDHolder);
			// addDictSpanCategory merges into an equal existing category, keeping the higher
			// probability and the union of IDs.
			dictSpan.addDictSpanCategory(span, dictSpanCategory);
		}
	}

	private void updatePartialTokensMatchedDictSpans(DictInfo dictInfo, Span span, HttpServletRequest request) throws Exception  {

		// Same cast and clone as in the full-match case.
		ArrayList<Byte> userTokenPostList =  (ArrayList<Byte>) dictInfo.getMatchDetails().getUserTokenPosList().clone();

		if(allTokensPresentAdjacentToEach(userTokenPostList)) {

			MatchDetails matchInfo = dictInfo.getMatchDetails();
			AbstractIDHolder dataIDHolder = dictInfo.getIDHolder();

			int userTokensLength = matchInfo.getUserTokenPosList().size();
			int metaTokensLength = matchInfo.getActualTokensCount();

			// probability is the ratio of the smaller token count to the larger one
			Double probability = 1d;
			// Example: 2 user tokens against 3 meta tokens gives 2/3 ≈ 0.67, and 3 against 2 also
			// gives 0.67. Equal counts reach the else branch and give 1.0.
			if(userTokensLength < metaTokensLength){
				probability = ((double) userTokensLength)/metaTokensLength;
			} else {
				probability = ((double) metaTokensLength)/userTokensLength;
			}

			span = new Span(span.getStart(), span.getEnd(), span.getType(), probability);
			// Partial matches are tagged DATA_ACTUAL_PARTIAL, so the same span can hold a direct
			// category and a partial category side by side.
			DataDictSpanCategory dictSpanCategory = new DataDictSpanCategory(DataMatchStage.DATA_ACTUAL_PARTIAL, span);
			dictSpanCategory.addID(dictInfo.getIDHolder());
			dictSpan.addDictSpanCategory(span, dictSpanCategory);
		}	
	}

	/**
	 * The constant "datatrie" is passed as the request key to getIndexWiseMatches.
	 */
	public static String getRequestKey() {
		return "datatrie";
	}

}
