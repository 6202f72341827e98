/*
 * Turns a free-text query into ranked DataMatch results against the views-metadata tree. The
 * public getDataMatches can normalise the query, then splits it into whitespace tokens.
 * TreeDataUtil and TreeUtil then collect, for each token span, the dictionary entries that matched
 * all or part of the query, and the private overload turns them into one score per ID holder. A
 * span covering every query token gives an exact match scored by TreeUtil.getAggProb. Every other
 * entry gets a partial score from getPartialDataMatchRank, and exact matches come first in the
 * result.
 */
package com.zoho.nlp.viewsmetadata;

import com.zoho.nlp.matchfinder.AbstractMisc;
import com.zoho.nlp.matchfinder.DataMatch;
import com.zoho.nlp.matchfinder.DictInfo;
import com.zoho.nlp.matchfinder.MatchCategory;
import com.zoho.nlp.matchfinder.MatchDetails;
import com.zoho.nlp.matchfinder.data.DataMatcherFinderConstants;
import com.zoho.nlp.matchfinder.data.DataMiscImpl;
import com.zoho.nlp.matchfinder.data.TreeDataInterface;
import com.zoho.nlp.matchfinder.data.TreeDataUtil;
import com.zoho.nlp.matchfinder.idholder.data.DataIDHolder;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.TreeInterface;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class ViewsMetaDataMatcher implements Serializable {
	
	private static final Logger LOGGER = Logger.getLogger(ViewsMetaDataMatcher.class.getName());

	/**
	 * Returns null when the query is null or empty after optional preprocessing, or when any step
	 * throws; otherwise it returns an array, which may be empty.
	 */
	public DataMatch[] getDataMatches(String targetData, Boolean queryPreProcessing,
			ViewsMetaDataMatchFinderModel viewsMetaDataMatchFinderModel, TreeDataInterface trieDataImpl) {

		try {
			TreeInterface tree = viewsMetaDataMatchFinderModel.getTree();
			String preProcessedTargetData = targetData;

			// Preprocessing runs only for an explicit TRUE; a null flag counts as false.
			if (queryPreProcessing != null && queryPreProcessing) {
				preProcessedTargetData = TreeUtil.preProcessValue(preProcessedTargetData);
			}

			if (preProcessedTargetData == null || preProcessedTargetData.length() <= 0) {
				return null;
			}

			String[] preProcessedEntityTokens = TreeUtil.splitByWhiteSpace(preProcessedTargetData);

			// This identifies the total count of tokens present in actual queryString.
			int entitiesCount = preProcessedEntityTokens.length;

			// updateMetaMatches fills both maps per ID holder, with match details per category and
			// the token positions it matched; updateProbableDictEntries then reads them to group
			// candidates by span.
			Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> dataIDVSOccurencesMap = new HashMap<AbstractIDHolder, Map<MatchCategory, MatchDetails>>();
			Map<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>> idHolderVSTokenPositions = new HashMap<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>>();
			TreeDataUtil.updateMetaMatches(preProcessedEntityTokens, dataIDVSOccurencesMap, Boolean.FALSE, tree, idHolderVSTokenPositions);


			// Entries in the partial map are always scored as partial, while entries in the
			// all-tokens map are exact only if their span covers the whole query.
			Map<Span, Set<DictInfo>> spanVSAllTokensMatchedData = new HashMap<Span, Set<DictInfo>>();
			Map<Span, Set<DictInfo>> spanVSPartialTokensMatchedData = new HashMap<Span, Set<DictInfo>>();
			AbstractMisc dataMetaImpl = new DataMiscImpl();

			TreeUtil.updateProbableDictEntries(dataIDVSOccurencesMap, spanVSAllTokensMatchedData,
					spanVSPartialTokensMatchedData, trieDataImpl, entitiesCount, dataMetaImpl,
					idHolderVSTokenPositions, preProcessedTargetData, null);

			DataMatch[] matchesPerColumn = this.<DataMatch>getDataMatches(spanVSAllTokensMatchedData,
					spanVSPartialTokensMatchedData, entitiesCount);
			return matchesPerColumn;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding data matches", e);
			return null;
		}
	}

	/**
	 * Builds one DataMatch per ID holder in each of two insertion-ordered maps and concatenates
	 * them with complete matches first, so the same ID can appear once in each part. For a
	 * three-token query, span (0,3) from the all-tokens map is exact, while (1,3) is scored as
	 * partial.
	 */
	private DataMatch[] getDataMatches(Map<Span, Set<DictInfo>> spanVSAllTokensMatchedData,
			Map<Span, Set<DictInfo>> spanVSPartialTokensMatchedData, int entitiesCount) {

		Map<DataIDHolder, DataMatch> idVSDataCompleteMatch = new LinkedHashMap<DataIDHolder, DataMatch>();
		Map<DataIDHolder, DataMatch> idVSDataPartialMatch = new LinkedHashMap<DataIDHolder, DataMatch>();

		Iterator iterator = spanVSAllTokensMatchedData.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Span, Set<DictInfo>> entry = (Map.Entry<Span, Set<DictInfo>>) iterator.next();
			Set<DictInfo> dictInfoSet = entry.getValue();
			Span span = entry.getKey();
			int actualTokensCount = getTokensCountUsingSpan(span);
			for (DictInfo dictInfo : dictInfoSet) {
				if (actualTokensCount == entitiesCount) {
					updateExactDataMatches(dictInfo, idVSDataCompleteMatch, actualTokensCount);
				} else {
					updatePartialDataMatches(dictInfo, idVSDataPartialMatch, entitiesCount);
				}
			}
		}
		iterator = spanVSPartialTokensMatchedData.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Span, Set<DictInfo>> entry = (Map.Entry<Span, Set<DictInfo>>) iterator.next();
			Set<DictInfo> dictInfoSet = entry.getValue();
			for (DictInfo dictInfo : dictInfoSet) {
				updatePartialDataMatches(dictInfo, idVSDataPartialMatch, entitiesCount);
			}
		}

		Collection<DataMatch> dataMatches = idVSDataCompleteMatch.values();
		Collection<DataMatch> dataMatch2 = idVSDataPartialMatch.values();
		Collection<DataMatch> matchesPerColProp = new ArrayList<DataMatch>();

		matchesPerColProp.addAll(idVSDataCompleteMatch.values());
		matchesPerColProp.addAll(idVSDataPartialMatch.values());

		// With no candidates this is a zero-length array, never null.
		if (matchesPerColProp.size() > 0) {
			return matchesPerColProp.toArray(new DataMatch[matchesPerColProp.size()]);

		} else {
			return new DataMatch[0];
		}
	}
	
	/**
	 * Span end is exclusive, so (2,5) covers 3 tokens.
	 */
	private static int getTokensCountUsingSpan(Span span) {
		int start = span.getStart();
		int end = span.getEnd();
		return end - start;
	}

	/**
	 * The first DictInfo seen for an ID holder wins, and later exact candidates for that holder
	 * are ignored whatever their score.
	 */
	private static void updateExactDataMatches(DictInfo dictMeta, Map<DataIDHolder, DataMatch> idVSDataMatch,
			int actualTokensCount) {

		DataIDHolder dataIDHolder = (DataIDHolder) dictMeta.getIDHolder();

		if (!idVSDataMatch.containsKey(dataIDHolder)) {

			byte[] dataMatchTypes = dictMeta.getMatchDetails().getDictTypes();

			Double prob = TreeUtil.getAggProb(dictMeta.getMatchDetails(), 1.0, actualTokensCount, null);

			DataMatch dataMatch = new DataMatch<Object>(dataMatchTypes, dataIDHolder.getID(), prob);

			idVSDataMatch.put(dataIDHolder, dataMatch);
		}
	}

	/**
	 * Keeps the highest partial score per ID holder; on a tie the earlier entry stays, because
	 * only a strictly higher score replaces it.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void updatePartialDataMatches(DictInfo dictMeta, 
					Map<DataIDHolder, DataMatch> idVSDataMatch,
					int entitiesCount) {
		
		Double probability = getPartialDataMatchRank(dictMeta.getMatchDetails(), entitiesCount);

		DataIDHolder dataIDHolder = (DataIDHolder)dictMeta.getIDHolder();

		byte[] dataMatchTypes = dictMeta.getMatchDetails().getDictTypes();

		DataMatch newDataMatch = new DataMatch<Object>(dataMatchTypes, dataIDHolder.getID(), probability);

		Double newDataMatchProb = newDataMatch.getProbability();

		if (idVSDataMatch.containsKey(dataIDHolder)) {

			DataMatch existingGeoMatch = idVSDataMatch.get(dataIDHolder);

			Double existingProb = existingGeoMatch.getProbability();

			if (existingProb < newDataMatchProb) {
				idVSDataMatch.put(dataIDHolder, newDataMatch);
			}
		} else {
			idVSDataMatch.put(dataIDHolder, newDataMatch);
		}
	}

	/**
	 * Adds the query tokens the entry did not cover to the entry's own token count to form a
	 * reference, then divides the smaller of occurrences and reference by the larger. When the two
	 * are equal it uses the partial-match constant instead. Example: 4 query tokens and a 3-token
	 * entry with 2 occurrences give 2 missed, a reference of 5, and 2/5 = 0.4.
	 */
	private static Double getPartialDataMatchRank(MatchDetails matchDetails, int entitiesCount) {
		double tempScore = 0;
		double colTokensCount = matchDetails.getActualTokensCount();
		double colOccurencesCount = matchDetails.getOccurenceCount();
		double misstedOutEntitiesCount = entitiesCount - colOccurencesCount;
		double parentEntitiesCount = colTokensCount + misstedOutEntitiesCount;
		if (colOccurencesCount == parentEntitiesCount) {
			tempScore = DataMatcherFinderConstants.DATA_PROBABILITY_PARTIAL_MATCH;

		} else if (colOccurencesCount < parentEntitiesCount) {
			tempScore = colOccurencesCount / parentEntitiesCount;

		} else if (colOccurencesCount > parentEntitiesCount) {
			tempScore = parentEntitiesCount / colOccurencesCount;
		}
		return tempScore;
	}
}
