/*
 * Finds the parts of a tokenized query that match values stored in the DB-data tree, and collects
 * them as ranked spans in a DBDataDictSpan. All of the work happens inside the constructor. First
 * each token's tree matches are found. Those are then grouped into probable phrases, and each
 * phrase's matches are merged per ID holder and split into fully and partially matched entries.
 * Every entry whose token positions pass the adjacency check becomes a span category with a rank.
 * Callers read the result afterwards through getDictSpans, and trieDBDataImpl must be set before
 * the search starts because both the matching and the merging read it.
 */
package com.zoho.nlp.matchfinder.dbdata;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datamodel.data.DBDataInterface;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.AbstractMisc;
import com.zoho.nlp.matchfinder.AbstractTreeDictionary;
import com.zoho.nlp.matchfinder.DictInfo;
import com.zoho.nlp.matchfinder.MatchCategory;
import com.zoho.nlp.matchfinder.MatchDetails;
import com.zoho.nlp.matchfinder.MatchFinderType;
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

import opennlp.tools.util.Span;

public class DBDataDictionary extends AbstractTreeDictionary {

	private static final Logger LOGGER = Logger.getLogger(DBMetaDictionary.class.getName());
	/**
	 * Holds every ranked span category found. It is created empty before the search, so
	 * getDictSpans never returns null, even when the search throws.
	 */
	private DBDataDictSpan dictSpan;

	private DBDataInterface trieDBDataImpl;

	public DBDataDictionary(String[] tokens, DBDataMatchFinderModel dbDataMatchFinderModel, DBDataInterface trieDataImpl, Boolean doStemMatch, int maxEdits, DBDetails dbDetails) throws Exception {
		this(tokens, dbDataMatchFinderModel, null, trieDataImpl, doStemMatch, maxEdits, dbDetails);
		this.trieDBDataImpl = trieDataImpl;
	}

	/**
	 * allowedClusters is passed on to DBDataUtil.updateDataOccurencesMap for each token. The other
	 * constructor passes null here.
	 */
	public DBDataDictionary(String[] tokens, DBDataMatchFinderModel dbDataMatchFinderModel, Set<Long> allowedClusters, DBDataInterface trieDataImpl, Boolean doStemMatch, int maxEdits, DBDetails dbDetails) throws Exception {
		this.trieDBDataImpl = trieDataImpl;
		this.dictSpan = new DBDataDictSpan();
		// Any exception from the search is logged and swallowed, so the object is still built and
		// holds only the spans added before the failure.
		try {
			updateDictSpans(tokens, dbDataMatchFinderModel, allowedClusters, doStemMatch, maxEdits, dbDetails);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while getting spans using column dictionary", e);
		}
	}

	public DBDataDictSpan getDictSpans() {
		return dictSpan;
	}

	private void updateDictSpans(String[] tokens, DBDataMatchFinderModel dbDataMatchFinderModel, Set<Long> allowedClusters, Boolean doStemMatch, int maxEdits, DBDetails dbDetails) throws Exception {
		// The result is keyed by query token index, and each entry maps a query category to the
		// tree leaves that token matched.
		Map<Integer, Map<QueryCategory, Set<Leaf>>> tokenWiseMatches = getIndexWiseMatches(tokens, dbDataMatchFinderModel.getTree(), dbDataMatchFinderModel.getModelKey(), MatchFinderType.DB_DATA, trieDBDataImpl, doStemMatch, maxEdits, dbDetails);
		Integer[][] indeces = getProbablePhraseIndeces(tokenWiseMatches);
		for (int i = 0; i < indeces.length; i++) {
			int phraseTokensCount = indeces[i].length;
			// Index groups for which getMinIndex yields null are skipped entirely.
			Integer phraseStartIndexCount = getMinIndex(indeces[i]);
			if (phraseStartIndexCount != null) {
				updateDictSpans(indeces[i], tokenWiseMatches, allowedClusters, phraseTokensCount, phraseStartIndexCount, tokens, dbDetails);
			}
		}
	}

	/**
	 * Processes one probable phrase. It folds each phrase token's leaf matches into per-ID-holder
	 * match details and token positions. It then lets TreeUtil sort them into exactly and
	 * partially matched entries keyed by span, and ranks those entries.
	 */
	private void updateDictSpans(Integer[] probablePhraseIndeces, Map<Integer, Map<QueryCategory, Set<Leaf>>> indexWiseMatchInfo, Set<Long> allowedClusters, int phraseTokensCount, int phraseStartIndex, String[] tokens, DBDetails dbDetails) throws IOException, Exception {
		// Both maps are shared across all tokens of the phrase, so that matches of one ID holder
		// from different tokens end up under the same key.
		Map<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>> idHolderVSTokenPositions = new HashMap<>();
		Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> idHolderMatchDetails = new HashMap<>();
		for (int i = 0; i < probablePhraseIndeces.length; i++) {
			// The token position is narrowed to short, which only holds indexes up to 32767.
			short wordPos = probablePhraseIndeces[i].shortValue();
			Map<QueryCategory, Set<Leaf>> queryCategoryVSLeaves = indexWiseMatchInfo.get(probablePhraseIndeces[i]);
			// The token is lowercased and then stemmed, so the match details are computed against
			// the stemmed form rather than the raw text.
			String lowerCasedToken = tokens[probablePhraseIndeces[i]].toLowerCase();
			String stemmedEntityToken = TreeUtil.getStemmedValue(lowerCasedToken);
			Set<MatchDetails> matchDetails = TreeUtil.getMatchDetails(stemmedEntityToken, queryCategoryVSLeaves, idHolderVSTokenPositions);
			DBDataUtil.updateDataOccurencesMap(matchDetails.toArray(new MatchDetails[matchDetails.size()]), allowedClusters, idHolderMatchDetails, wordPos);
		}
		Map<Span, Set<DictInfo>> exactlyMatchedEntries = new HashMap<>();
		Map<Span, Set<DictInfo>> partiallyMatchedEntries = new HashMap<>();
		AbstractMisc dbDataMiscImpl = new DBDataMiscImpl();
		TreeUtil.updateProbableDictEntries(idHolderMatchDetails, exactlyMatchedEntries, partiallyMatchedEntries, trieDBDataImpl, phraseTokensCount, dbDataMiscImpl, idHolderVSTokenPositions, null, dbDetails);
		updateDictSpans(exactlyMatchedEntries, partiallyMatchedEntries, phraseTokensCount, phraseStartIndex, dbDetails);
	}

	/**
	 * Ranks the exactly matched entries first and the partially matched ones second. Both passes
	 * add to the same dictSpan.
	 */
	private void updateDictSpans(Map<Span, Set<DictInfo>> spanVSAllTokensMatchedColIDS, Map<Span, Set<DictInfo>> spanVSPartialTokensMatchedColIDs, int phraseTokensCount, int phraseStartIndex, DBDetails dbDetails) throws Exception {
		Iterator allTokensMatchedIterator = spanVSAllTokensMatchedColIDS.entrySet().iterator();
		while (allTokensMatchedIterator.hasNext()) {
			Map.Entry<Span, Set<DictInfo>> entry = (Map.Entry<Span, Set<DictInfo>>) allTokensMatchedIterator.next();
			Span span = entry.getKey();
			Set<DictInfo> dictMetaSet = entry.getValue();
			for (DictInfo dictMeta : dictMetaSet) {
				int enteredTokensMatchCount = dictMeta.getMatchDetails().getOccurenceCount();
				int subPhraseTokensCount = dictMeta.getMatchDetails().getUserTokenPosList().size();
				// Only entries whose occurrence count equals the number of query positions
				// recorded for them are ranked. For example, a count of 2 with positions [3, 4]
				// qualifies, while a count of 3 with the same positions is dropped.
				if (enteredTokensMatchCount == subPhraseTokensCount) {
					updateAllTokensMatchedDictSpans(dictMeta, span, phraseTokensCount, dbDetails);
				}
			}
		}
		Iterator partialColIterator = spanVSPartialTokensMatchedColIDs.entrySet().iterator();
		while (partialColIterator.hasNext()) {
			Map.Entry<Span, Set<DictInfo>> entry = (Map.Entry<Span, Set<DictInfo>>) partialColIterator.next();
			Span span = entry.getKey();
			Set<DictInfo> dictMetaSet = entry.getValue();
			for (DictInfo dictMeta : dictMetaSet) {
				updatePartialTokensMatchedDictSpans(dictMeta, span, phraseTokensCount, dbDetails);
			}
		}
	}

	private void updateAllTokensMatchedDictSpans(DictInfo dictMeta, Span span, Integer entitiesCount, DBDetails dbDetails) throws Exception {
		// The adjacency check gets a clone, so whatever it does to the list leaves the match
		// details' own list unchanged.
		ArrayList<Integer> userTokenPostList = (ArrayList<Integer>) dictMeta.getMatchDetails().getUserTokenPosList().clone();
		if (allTokensPresentAdjacentToEach(userTokenPostList)) {
			MatchDetails matchDetails = dictMeta.getMatchDetails();
			Pair<DBDataMatchSubStage, DBDataMatchRank> dbDataMatchSubStageVSDBDataMatchRank = DBDataUtil.getDirectlyMatchedDataStageRank(matchDetails, entitiesCount);
			// A null stage/rank pair means no direct-match rank applies, and no span is added.
			if (dbDataMatchSubStageVSDBDataMatchRank != null) {
				DBDataMatchRank dbDataMatchRank = dbDataMatchSubStageVSDBDataMatchRank.getSecond();
				// The span is rebuilt with the same bounds and type, and the rank is carried as
				// the span's probability.
				span = new Span(span.getStart(), span.getEnd(), span.getType(), dbDataMatchRank.getRank());
				DBDataDictSpanCategory dictSpanCategory = new DBDataDictSpanCategory(dbDataMatchRank.getDBDataMatchStage(), span);
				dictSpanCategory.addID(dictMeta.getIDHolder());
				dictSpan.addDictSpanCategory(span, dictSpanCategory);
			}
		}
	}

	/**
	 * Works like the exact-match case, but the rank comes from getPartialMatchedDataStageRank, and
	 * the ID added is the one stored on the matched trie leaf rather than the DictInfo's ID
	 * holder.
	 */
	private void updatePartialTokensMatchedDictSpans(DictInfo dictMeta, Span span, Integer entitiesCount, DBDetails dbDetails) throws Exception {
		ArrayList<Integer> userTokenPostList = (ArrayList<Integer>) dictMeta.getMatchDetails().getUserTokenPosList().clone();
		if (allTokensPresentAdjacentToEach(userTokenPostList)) {
			MatchDetails matchDetails = dictMeta.getMatchDetails();
			Pair<DBDataMatchSubStage, DBDataMatchRank> dbDataMatchSubStageVSDBDataMatchRank = DBDataUtil.getPartialMatchedDataStageRank(matchDetails, entitiesCount);
			DBDataMatchRank dbDataMatchRank = dbDataMatchSubStageVSDBDataMatchRank.getSecond();
			DBDataLeaf trieDBDataLeaf = (DBDataLeaf) matchDetails.getTrieLeaf();
			span = new Span(span.getStart(), span.getEnd(), span.getType(), dbDataMatchRank.getRank());
			DBDataDictSpanCategory dictSpanCategory = new DBDataDictSpanCategory(dbDataMatchRank.getDBDataMatchStage(), span);
			dictSpanCategory.addID(trieDBDataLeaf.getID());
			dictSpan.addDictSpanCategory(span, dictSpanCategory);
		}
	}
}
