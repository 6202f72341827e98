/*
 * Converts raw data-match results into span-indexed dictionary entries, and translates between two
 * ways of naming which data matches are allowed: coarse match stages and fine-grained match
 * categories. Match results first pass through groupMatchDetailsByType, which sorts them into
 * exact and partial leaf sets. getMatchDetails then dedups those leaves into MatchDetails while
 * recording, in a caller-owned map, which query positions each id holder matched per token.
 * updateProbableDictEntries walks the grouped MatchDetails, enumerates runs of matched meta
 * positions, turns the user positions of each run into token spans and files every resulting
 * DictInfo under exact or partial spans. The static category sets and maps are filled once in the
 * static block and only read afterwards.
 */
package com.zoho.nlp.analytics.datamatchfinder;

import com.zoho.nlp.accentnormalizer.AccentNormalizerUtil;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.datamodel.data.APICategory;
import com.zoho.nlp.raz.datamodel.data.ColumnDataUtil;
import com.zoho.nlp.datamodel.data.DBDataDictType;
import com.zoho.nlp.datamodel.data.DBDataInterface;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.AbstractMisc;
import com.zoho.nlp.matchfinder.DictInfo;
import com.zoho.nlp.matchfinder.DictType;
import com.zoho.nlp.matchfinder.MatchCategory;
import com.zoho.nlp.matchfinder.MatchDetails;
import com.zoho.nlp.matchfinder.MatchType;
import com.zoho.nlp.matchfinder.QueryCategory;
import com.zoho.nlp.matchfinder.data.DataLeaf;
import com.zoho.nlp.matchfinder.dbdata.DBDataLeaf;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchCategory;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchStage;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchUtil;
import com.zoho.nlp.matchfinder.dbdata.MatchInfo;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaLeaf;
import com.zoho.nlp.matchfinder.idholder.AbstractDataIDHolder;
import com.zoho.nlp.matchfinder.idholder.dbdata.AbstractDBDataIDHolder;
import com.zoho.nlp.matchfinder.idholder.dbdata.AnalyticsDBDataIDHolder;
import com.zoho.nlp.matchfinder.idholder.dbmeta.AbstractDBMetaIDHolder;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class AnalyticsColumnDataUtil {

	/**
	 * Handles the logging of exceptions in matchfinder
	 */
	public static final Logger LOGGER = Logger.getLogger(AnalyticsColumnDataMatcher.class.getName());
	
	/**
	 * Maps each of the three actual-data stages to its category set; the values are the shared
	 * static sets themselves, and DATA_ACTUAL_PARTIAL has no entry.
	 */
	private static final Map<DBDataMatchStage, Set<DBDataMatchCategory>> DATAMATCHSTAGE_VS_DATAMATCHCATEGORY_MAP = new HashMap<>();
	
	/**
	 * Maps each split category to its non-split counterpart, for example
	 * DATA_SYNONYM_SPLIT_STEMMED to DATA_SYNONYM_STEMMED, so split matches are classified like
	 * whole matches.
	 */
	private static final Map<DBDataMatchCategory, DBDataMatchCategory> DATASPLITMATCHCATEGORY_VS_DATAMATCHCATEGORY_MAP = new HashMap<>();
	
	/**
	 * Four non-stemmed, non-fuzzy categories; matches in them are grouped as EXACT.
	 */
	private static final Set<DBDataMatchCategory> DIRECT_MATCH_CATEGORIES = new HashSet<>();
	/**
	 * Four stemmed but non-fuzzy categories; they are also grouped as EXACT.
	 */
	private static final Set<DBDataMatchCategory> STEMMED_MATCH_CATEGORIES = new HashSet<>();
	/**
	 * Eight fuzzy categories, including the stemmed-fuzzy ones, so a stemmed fuzzy match belongs
	 * to the fuzzy stage and not the stemmed one.
	 */
	private static final Set<DBDataMatchCategory> FUZZY_MATCH_CATEGORIES = new HashSet<>();
	
	static {
		DIRECT_MATCH_CATEGORIES.add(DBDataMatchCategory.DATA);
		DIRECT_MATCH_CATEGORIES.add(DBDataMatchCategory.DATA_SPLIT);
		DIRECT_MATCH_CATEGORIES.add(DBDataMatchCategory.DATA_SYNONYM);
		DIRECT_MATCH_CATEGORIES.add(DBDataMatchCategory.DATA_SYNONYM_SPLIT);
		
		STEMMED_MATCH_CATEGORIES.add(DBDataMatchCategory.DATA_STEMMED);
		STEMMED_MATCH_CATEGORIES.add(DBDataMatchCategory.DATA_SPLIT_STEMMED);
		STEMMED_MATCH_CATEGORIES.add(DBDataMatchCategory.DATA_SYNONYM_STEMMED);
		STEMMED_MATCH_CATEGORIES.add(DBDataMatchCategory.DATA_SYNONYM_SPLIT_STEMMED);
		
		FUZZY_MATCH_CATEGORIES.add(DBDataMatchCategory.DATA_FUZZY);
		FUZZY_MATCH_CATEGORIES.add(DBDataMatchCategory.DATA_SPLIT_FUZZY);
		FUZZY_MATCH_CATEGORIES.add(DBDataMatchCategory.DATA_SYNONYM_FUZZY);
		FUZZY_MATCH_CATEGORIES.add(DBDataMatchCategory.DATA_SYNONYM_SPLIT_FUZZY);
		FUZZY_MATCH_CATEGORIES.add(DBDataMatchCategory.DATA_STEMMED_FUZZY);
		FUZZY_MATCH_CATEGORIES.add(DBDataMatchCategory.DATA_SPLIT_STEMMED_FUZZY);
		FUZZY_MATCH_CATEGORIES.add(DBDataMatchCategory.DATA_SYNONYM_STEMMED_FUZZY);
		FUZZY_MATCH_CATEGORIES.add(DBDataMatchCategory.DATA_SYNONYM_SPLIT_STEMMED_FUZZY);
		
		DATASPLITMATCHCATEGORY_VS_DATAMATCHCATEGORY_MAP.put(DBDataMatchCategory.DATA_SPLIT, DBDataMatchCategory.DATA);
		DATASPLITMATCHCATEGORY_VS_DATAMATCHCATEGORY_MAP.put(DBDataMatchCategory.DATA_SYNONYM_SPLIT, DBDataMatchCategory.DATA_SYNONYM);
		DATASPLITMATCHCATEGORY_VS_DATAMATCHCATEGORY_MAP.put(DBDataMatchCategory.DATA_SPLIT_STEMMED, DBDataMatchCategory.DATA_STEMMED);
		DATASPLITMATCHCATEGORY_VS_DATAMATCHCATEGORY_MAP.put(DBDataMatchCategory.DATA_SYNONYM_SPLIT_STEMMED, DBDataMatchCategory.DATA_SYNONYM_STEMMED);
		DATASPLITMATCHCATEGORY_VS_DATAMATCHCATEGORY_MAP.put(DBDataMatchCategory.DATA_SPLIT_FUZZY, DBDataMatchCategory.DATA_FUZZY);
		DATASPLITMATCHCATEGORY_VS_DATAMATCHCATEGORY_MAP.put(DBDataMatchCategory.DATA_SPLIT_STEMMED_FUZZY, DBDataMatchCategory.DATA_STEMMED_FUZZY);
		DATASPLITMATCHCATEGORY_VS_DATAMATCHCATEGORY_MAP.put(DBDataMatchCategory.DATA_SYNONYM_SPLIT_FUZZY, DBDataMatchCategory.DATA_SYNONYM_FUZZY);
		DATASPLITMATCHCATEGORY_VS_DATAMATCHCATEGORY_MAP.put(DBDataMatchCategory.DATA_SYNONYM_SPLIT_STEMMED_FUZZY, DBDataMatchCategory.DATA_SYNONYM_STEMMED_FUZZY);
		
		
		
		DATAMATCHSTAGE_VS_DATAMATCHCATEGORY_MAP.put(DBDataMatchStage.DATA_ACTUAL_DIRECT, DIRECT_MATCH_CATEGORIES);
		DATAMATCHSTAGE_VS_DATAMATCHCATEGORY_MAP.put(DBDataMatchStage.DATA_ACTUAL_STEMMED, STEMMED_MATCH_CATEGORIES);
		DATAMATCHSTAGE_VS_DATAMATCHCATEGORY_MAP.put(DBDataMatchStage.DATA_ACTUAL_FUZZY, FUZZY_MATCH_CATEGORIES);
	}
	
	/**
	 * Returns a byte array of the same length and order as the input, each entry converted by
	 * ColumnDataUtil; every element must be a DBDataDictType or the cast throws
	 * ClassCastException.
	 */
	protected static byte[] getDataDictTypes(DictType[] dictTypes) {
        byte[] dataDictTypes = new byte[dictTypes.length];
        for (int i = 0; i < dictTypes.length; i++) {
            dataDictTypes[i] = ColumnDataUtil.getDataType((DBDataDictType) dictTypes[i]);
        }
        return dataDictTypes;
    }
	
	/**
	 * This method is used for grouping the matches based on match type(exact, partial) and belonging to concerned Trie
	 *
	 * @param tempDataMatches                -           Temp Data Matches list
	 * @return matchTypeVSTrieLeaves        -           Match type based temp matched Data Leafs
	 */
	public static Map<MatchType, Set<Leaf>> groupMatchDetailsByType(MatchInfo[] tempDataMatches) {
        // Insertion-ordered, so EXACT always precedes PARTIAL when both are present.
        Map<MatchType, Set<Leaf>> matchTypeVSTrieLeaves = new LinkedHashMap<>();
        Set<Leaf> exactMatches = new LinkedHashSet<>();
        Set<Leaf> partialMatchesSet = new LinkedHashSet<>();
        Leaf dataLeaf;
        // Every leaf built here carries the single DATA dictionary type.
        DictType[] dictTypes = new DictType[] { DBDataDictType.DATA };
        try {
            // A null or empty input yields an empty map. Entries are only put after the loop, so
            // an exception thrown inside the loop also leaves the returned map empty.
            if ((tempDataMatches != null) && (tempDataMatches.length > 0)) {
                for (MatchInfo matchInfo : tempDataMatches) {
                    DBDataMatchCategory dbDataMatchCategory = matchInfo.getDbDataMatchCategory();
                    // Split categories are folded into their non-split form first, so DATA_SPLIT
                    // lands in the direct set and DATA_SPLIT_FUZZY in the fuzzy branch below.
                    dbDataMatchCategory = getUpdatedMatchCategory(dbDataMatchCategory);
                    // Direct and stemmed matches count as exact and use the matched token count;
                    // every other category, including any category outside the three sets, goes to
                    // partial.
                    if (DIRECT_MATCH_CATEGORIES.contains(dbDataMatchCategory) || STEMMED_MATCH_CATEGORIES.contains(dbDataMatchCategory)) {
                        // The target position from MatchInfo is reduced by one before it is stored
                        // in the leaf.
                        dataLeaf = new DBDataLeaf(new AnalyticsDBDataIDHolder(matchInfo.getIDHolder(), 0, matchInfo.getOrgData()), matchInfo.getTokensCount(), matchInfo.getTargetTokenPos() - 1, DBDataMatchUtil.getDBDataMatchCategory(dbDataMatchCategory), getDataDictTypes(dictTypes));
                        exactMatches.add(dataLeaf);
                    } else {
                        // Partial leaves are sized by the original data's token count instead of
                        // the matched count.
                        dataLeaf = new DBDataLeaf(new AnalyticsDBDataIDHolder(matchInfo.getIDHolder(), 0, matchInfo.getOrgData()), matchInfo.getOrgDataTokensCount(), matchInfo.getTargetTokenPos() - 1, DBDataMatchUtil.getDBDataMatchCategory(dbDataMatchCategory), getDataDictTypes(dictTypes));
                        partialMatchesSet.add(dataLeaf);
                    }

                }
                if (!exactMatches.isEmpty()) {
                    matchTypeVSTrieLeaves.put(MatchType.EXACT, exactMatches);
                }
                if (!partialMatchesSet.isEmpty()) {
                    matchTypeVSTrieLeaves.put(MatchType.PARTIAL, partialMatchesSet);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while filtering the exact matches ", e);
        }
        return matchTypeVSTrieLeaves;
    }

	/**
	 * This method is used for getting the match details like list of all the ids(occurrences) and corresponding token positions
	 * @param token                     -           Token
	 * @param matchesLeafSet            -           Matched Trie Leaves
	 * @param idHolderVSTokenPositions  -           Column IDHolder VS Matched meta tokens indices
	 * @return matchDetailsSet          -           Match details set
	 */
	public static Set<MatchDetails> getMatchDetails(String token, Set<Leaf> matchesLeafSet, Map<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>> idHolderVSTokenPositions) {
        Set<MatchDetails> matchDetailsSet = new LinkedHashSet<>();
        // Seen keys are (id holder, (target position, match category)). A second leaf with the
        // same key creates no new MatchDetails and records no position.
        Set<Pair<AbstractIDHolder, Pair<Integer, Byte>>> vistiedIDHolderIndexPairSet = new HashSet<>();
        for (Leaf trieLeaf : matchesLeafSet) {
            AbstractIDHolder idHolder = trieLeaf.getID();


            // Becomes FALSE only for a repeated key, which skips the position update below.
            Boolean updateIDHolderVSTokenPos = Boolean.TRUE;
            Pair<Integer, Byte> indexVSMatchType = new Pair<Integer, Byte>(trieLeaf.getTargetTokenPos(), trieLeaf.getMatchCategory());
            Pair<AbstractIDHolder, Pair<Integer, Byte>> vistiedIDHolderIndexPair = new Pair<AbstractIDHolder, Pair<Integer, Byte>>(trieLeaf.getID(), indexVSMatchType);

            if (!vistiedIDHolderIndexPairSet.contains(vistiedIDHolderIndexPair)) {
                MatchDetails matchDetails = new MatchDetails(trieLeaf, QueryCategory.ACTUAL);
                matchDetailsSet.add(matchDetails);
                vistiedIDHolderIndexPairSet.add(vistiedIDHolderIndexPair);
            } else {
                updateIDHolderVSTokenPos = Boolean.FALSE;
            }
            // Records, under the caller's map, the query positions where this token matched each
            // id holder. The map is mutated in place, and later updateProbableDictEntries passes
            // it on to getRefinedMetaTokensList.
            if (updateIDHolderVSTokenPos) {
                if (idHolderVSTokenPositions.containsKey(idHolder)) {
                    Map<String, LinkedHashSet<Integer>> tokenVSIndeces = idHolderVSTokenPositions.get(idHolder);
                    // Creates the per-token position set on the token's first match for this id
                    // holder; later matches append to it, and the LinkedHashSet keeps first-seen
                    // order without duplicates.
                    if (!tokenVSIndeces.containsKey(token)) {
                        LinkedHashSet<Integer> tempIndeces = new LinkedHashSet<>();
                        tempIndeces.add(trieLeaf.getTargetTokenPos());
                        tokenVSIndeces.put(token, tempIndeces);
                    } else {
                        tokenVSIndeces.get(token).add(trieLeaf.getTargetTokenPos());
                    }
                } else {
                    // First time this id holder is seen: creates its token map holding just this
                    // position.
                    Map<String, LinkedHashSet<Integer>> tempTokenVsIndecesSet = new HashMap<>();
                    LinkedHashSet<Integer> tempIndeces = new LinkedHashSet<>();
                    tempIndeces.add(trieLeaf.getTargetTokenPos());
                    tempTokenVsIndecesSet.put(token, tempIndeces);
                    idHolderVSTokenPositions.put(idHolder, tempTokenVsIndecesSet);
                }
            }
        }
        return matchDetailsSet;
    }

	/**
	 * This method is used for calculating the possible meta matches and updating it in exactlyEntries and partiallyMatchedEntries
	 * based on the below conditions
	 * source tokens count == Meta tokens count - Exact Entry
	 * source tokens count < Meta tokens count - Partial Entry
	 * @param columnIDOccurencesMap     - Column IDs VS Occurences Map
	 * @param exactlyMatchedEntries     - Exact Dict Entries
	 * @param partiallyMatchedEntries   - Partial Dict Entries
	 * @param trieDataImpl              - Trie Data Impl
	 * @param phraseTokensCount         - Phrase tokens count
	 * @param abstractMiscImpl          - Misc Impl
	 */
	public static void updateProbableDictEntries(Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> columnIDOccurencesMap,
	                                             Map<Span, Set<DictInfo>> exactlyMatchedEntries, Map<Span, Set<DictInfo>> partiallyMatchedEntries,
	                                             DBDataInterface trieDataImpl, int phraseTokensCount, AbstractMisc abstractMiscImpl, Map<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>> idHolderVSTokenPositions, String query, DBDetails dbDetails) {

		// Raw iterators with unchecked casts; every MatchDetails under every id holder and
		// category is processed independently, with all results accumulated into the two span
		// maps.
		Iterator iterator = columnIDOccurencesMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<AbstractIDHolder, Map<MatchCategory, MatchDetails>> entry = (Map.Entry<AbstractIDHolder, Map<MatchCategory, MatchDetails>>) iterator.next();
			AbstractIDHolder idHolder = entry.getKey();

			Map<MatchCategory, MatchDetails> metaTypeVSMatchInfo = entry.getValue();
			Iterator metaTypeMatchInfoIterator = metaTypeVSMatchInfo.entrySet().iterator();
			while (metaTypeMatchInfoIterator.hasNext()) {
				Map.Entry<MatchCategory, MatchDetails> entry1 = (Map.Entry<MatchCategory, MatchDetails>) metaTypeMatchInfoIterator.next();
				MatchDetails matchDetails = entry1.getValue();
				updatePartialAndFullyMatchedDictEntries(idHolder, matchDetails, exactlyMatchedEntries, partiallyMatchedEntries, trieDataImpl, phraseTokensCount, abstractMiscImpl, idHolderVSTokenPositions, query, dbDetails);
			}
		}

	}

	/**
	 * This method is used for filtering and calculating the possible meta matches and adding it in exactlyEntries and partiallyMatchedEntries
	 * based on the below conditions
	 * source tokens count == Meta tokens count - Exact Entry
	 * source tokens count < Meta tokens count - Partial Entry
	 * @param idHolder                  -   Column IDHolder
	 * @param matchDetails              -   MatchDetails
	 * @param exactlyMatchedEntries     -   Exact Dict Entries
	 * @param partiallyMatchedEntries   -   Partial Dict Entries
	 * @param trieDataImpl              -   Trie Data Impl
	 * @param phraseTokensCount         -   Phrase tokens count
	 */
	private static void updatePartialAndFullyMatchedDictEntries(AbstractIDHolder idHolder,
	                                                            MatchDetails matchDetails,
	                                                            Map<Span, Set<DictInfo>> exactlyMatchedEntries,
	                                                            Map<Span, Set<DictInfo>> partiallyMatchedEntries,
	                                                            DBDataInterface trieDataImpl,
	                                                            int phraseTokensCount,
	                                                            AbstractMisc abstractMiscImpl,
	                                                            Map<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>> idHolderVSTokenPositions,
	                                                            String query, DBDetails dbDetails) {
		ArrayList<Integer> orgMetaTokensPosList = matchDetails.getOrgMetaTokenPosList();
		ArrayList<Integer> userTokensPosList = matchDetails.getUserTokenPosList();
		byte matchCategory = matchDetails.getMatchCategory();
		int metaTokensCount = matchDetails.getActualTokensCount();
		int targtetTokenIndex = matchDetails.getTargetTokenPos();
		byte[] dictTypes = matchDetails.getDictTypes();
		QueryCategory queryCategory = matchDetails.getQueryCategory();

		// The misc implementation may reorder or filter the meta positions using the recorded
		// token positions. Index k of this refined list is assumed to correspond to index k of
		// userTokensPosList, because both are later read with the same selected indices.
		ArrayList<Integer> refinedMetaMatchPosList = abstractMiscImpl.getRefinedMetaTokensList(matchCategory, orgMetaTokensPosList, idHolderVSTokenPositions, dbDetails, idHolder);
		// Valid meta positions are 0 to metaTokensCount-1. Each enumerated run may use each of
		// them at most once.
		HashSet<Integer> metaTokensIndecesSet =getIndecesSet(metaTokensCount);
		// Holds lists of indices into the refined list that have already been emitted.
		Set<List<Integer>> visitiedIndexGroup = new HashSet<>();
		// For every start i, walks forward taking positions that are in range and not yet used in
		// this run, and stops at the first repeated or out-of-range position. Example with 2 meta
		// tokens and refined list [0,1,0]: from i=0 it takes indices 0 and 1, then breaks on the
		// repeated 0; from i=1 it takes 1 and 2; from i=2 it takes only 2.
		for (int i = 0; i < refinedMetaMatchPosList.size(); i++) {
			HashSet<Integer> visitedIndeces = new HashSet<>();
			// A fresh copy of the valid positions for each start, so runs starting at different i
			// do not block each other.
			Set<Integer> clonedMetaTokensIndecesSet = (HashSet<Integer>) metaTokensIndecesSet.clone();
			ArrayList<Integer> indexGroup = new ArrayList<>();
			for (int j = i; j < refinedMetaMatchPosList.size(); j++) {
				int refinedMetaMatchPos = refinedMetaMatchPosList.get(j);
				if(clonedMetaTokensIndecesSet.contains(refinedMetaMatchPos)){
					visitedIndeces.add(j);
					clonedMetaTokensIndecesSet.remove(refinedMetaMatchPos);
					indexGroup.add(j);
					// Emits every prefix of the run, for example [0] and then [0,1], so shorter
					// sub-runs also become candidate entries. Clones are stored and passed because
					// indexGroup and visitedIndeces keep growing.
					if(!visitiedIndexGroup.contains(indexGroup)) {
						ArrayList<Integer> clonedIndexGroup = (ArrayList<Integer>) indexGroup.clone();
						visitiedIndexGroup.add(clonedIndexGroup);
						HashSet<Integer> clonedVisitedIndeces = (HashSet<Integer>) visitedIndeces.clone();
						updatePartialAndFullyMatchedDictEntries(clonedVisitedIndeces, refinedMetaMatchPosList, userTokensPosList, metaTokensCount, targtetTokenIndex, matchCategory, dictTypes, idHolder, exactlyMatchedEntries, partiallyMatchedEntries, trieDataImpl, phraseTokensCount, query, queryCategory);
					}
				}else{
					// A contiguous run ends at the first position that is repeated or outside the
					// meta token range.
					break;
				}
			}
			// Always emits the full run for this start; when the start's first position is
			// invalid, this is an empty index set.
			updatePartialAndFullyMatchedDictEntries(visitedIndeces, refinedMetaMatchPosList, userTokensPosList, metaTokensCount, targtetTokenIndex, matchCategory, dictTypes, idHolder, exactlyMatchedEntries, partiallyMatchedEntries, trieDataImpl, phraseTokensCount, query, queryCategory);
		}
	}

	/**
	 * Builds one DictInfo from the selected indices and files it under each span covered by the
	 * selected user positions.
	 */
	private static void updatePartialAndFullyMatchedDictEntries(Set<Integer> visitedIndeces,
	                                                            ArrayList<Integer> orgMetaTokensPosIndecesList,
	                                                            ArrayList<Integer> orgUserTokensPosIndecesList,
	                                                            int metaTokensCount,
	                                                            int targetTokenPos,
	                                                            byte matchCategory,
										                        byte[] dictTypes,
	                                                            AbstractIDHolder idHolder,
	                                                            Map<Span, Set<DictInfo>> exactlyMatchedEntries,
	                                                            Map<Span, Set<DictInfo>> partiallyMatchedEntries,
	                                                            DBDataInterface trieDataImpl, int phraseTokensCount, String query, QueryCategory queryCategory) {
		// The number of meta tokens matched in this run, later compared with metaTokensCount to
		// decide exact or partial.
		int occurencesCount = visitedIndeces.size();
		// Both lists are read at the same selected indices. That keeps meta and user positions
		// paired, and each index must be within the bounds of both lists.
		ArrayList<Integer> refinedMetaTokensIndeces = getRefinedUserTokensPosList(visitedIndeces, orgMetaTokensPosIndecesList);
		ArrayList<Integer> refinedUserTokensIndeces = getRefinedUserTokensPosList(visitedIndeces, orgUserTokensPosIndecesList);
		Leaf trieLeaf = null;

		// The leaf kind follows the id holder's type, and the first matching check wins. An id
		// holder of none of these types produces no entry.
		if (idHolder instanceof AbstractDBDataIDHolder) {
			trieLeaf = new DBDataLeaf(idHolder, metaTokensCount, targetTokenPos, matchCategory, dictTypes);
		} else if (idHolder instanceof AbstractDBMetaIDHolder) {
			trieLeaf = new DBMetaLeaf(idHolder, metaTokensCount, targetTokenPos, matchCategory, dictTypes);
		} else if (idHolder instanceof AbstractDataIDHolder) {
			trieLeaf = new DataLeaf(idHolder, metaTokensCount, targetTokenPos, matchCategory, dictTypes);
		}

		if(trieLeaf != null) {
			MatchDetails matchDetails = new MatchDetails(trieLeaf, queryCategory);
			matchDetails.setUserTokenPosList(refinedUserTokensIndeces);
			matchDetails.setOrgMetaTokenPosList(refinedMetaTokensIndeces);
			matchDetails.setOccurencesCount((short) occurencesCount);
			DictInfo dictMeta = new DictInfo(idHolder, matchDetails);
			// Stores the whole phrase's token count and the query on the entry for later
			// consumers.
			dictMeta.setUserPhraseTokensCount(phraseTokensCount);
			dictMeta.setQuery(query);

			// Spans are computed from the leaf's dictionary types as kept by MatchDetails, one
			// span per type for each contiguous run of user positions.
			Span[] spans = getSpanFromUserTokensPos(refinedUserTokensIndeces, dictMeta.getMatchDetails().getDictTypes(), trieDataImpl);
			addSpans(spans, dictMeta, exactlyMatchedEntries, partiallyMatchedEntries, occurencesCount, metaTokensCount);
		}
	}

	/**
	 * Sorts the caller's list in place. Consecutive positions are then grouped into runs, and each
	 * run becomes an OpenNLP Span with an exclusive end. Example: [5,2,3] sorts to [2,3,5], giving
	 * runs [2,3] and [5], so spans (2,4) and (5,6) are produced for each dict type. An empty list
	 * gives an empty array, and an exception is logged and returns the spans built so far.
	 */
	public static Span[] getSpanFromUserTokensPos(ArrayList<Integer> userTokensIndeces, byte[] dictTypes, DBDataInterface trieDataImpl) {
		Set<Span> spanList = new LinkedHashSet<>();
		Collections.sort(userTokensIndeces);
		try {
			List<List<Integer>> spanIndeces = new ArrayList<>();
			if (userTokensIndeces.size() > 0) {
				int startIndex = userTokensIndeces.get(0);
				int endIndex = userTokensIndeces.get(userTokensIndeces.size() - 1);
				ArrayList<Integer> tempIndexSet = new ArrayList<>();
				// Scans every position between the smallest and the largest value. Each gap closes
				// the current run, and contains on a list costs linear time for each position
				// scanned.
				for (int i = startIndex; i <= endIndex; i++) {

					if (userTokensIndeces.contains(i)) {
						tempIndexSet.add(i);
					} else if (tempIndexSet.size() > 0) {
						spanIndeces.add((ArrayList<Integer>) tempIndexSet.clone());
						tempIndexSet = new ArrayList<>();
					}
				}
				// Flushes the last run; the loop only closes a run when it reaches a gap.
				if (tempIndexSet.size() > 0) {
					spanIndeces.add((ArrayList<Integer>) tempIndexSet.clone());
				}
			}
			for (List<Integer> indvSpanIndeces : spanIndeces) {
				if (indvSpanIndeces != null && indvSpanIndeces.size() > 0) {
					int startSpanIndex = indvSpanIndeces.get(0);
					int endSpanIndex = indvSpanIndeces.get(indvSpanIndeces.size() - 1);
					for (byte dictType : dictTypes) {
						// The span type is the dictionary type name resolved through the data
						// interface, so identical ranges with different types stay distinct in the
						// set.
						Span span = new Span(startSpanIndex, endSpanIndex + 1, trieDataImpl.getDictType(dictType));
						spanList.add(span);
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding spans ", e);
		}
		return spanList.toArray(new Span[spanList.size()]);
	}

	/**
	 * Maps list indices to the values at those indices, in the set's iteration order; every index
	 * must be within the bounds of orgIndeces.
	 */
	private static ArrayList<Integer> getRefinedUserTokensPosList(Set<Integer> visitedIndeces, ArrayList<Integer> orgIndeces) {
		ArrayList<Integer> refinedIndeces = new ArrayList<>();
		for (int visitedIndex : visitedIndeces) {
			int tempMetaTokenIndex = orgIndeces.get(visitedIndex);
			refinedIndeces.add(tempMetaTokenIndex);
		}
		return refinedIndeces;
	}

	/**
	 * Returns {0, 1, ..., maxCount-1}; zero or a negative count gives an empty set.
	 */
	private static HashSet<Integer> getIndecesSet(int maxCount ) {
		HashSet<Integer> indeces = new HashSet<>();
		for (int i = 0; i < maxCount; i++) {
			indeces.add(i);
		}
		return indeces;
	}

	/**
	 * An entry is exact only when every meta token matched and the span covers exactly that many
	 * tokens. Example: a two-token value matched at user positions 2 and 3 gives span (2,4),
	 * length 2, so it is exact. Matched at positions 2 and 4 it gives two one-token spans, both
	 * partial. Each span is judged separately.
	 */
	private static void addSpans(Span[] spans, DictInfo dictMeta, Map<Span, Set<DictInfo>> spanVSExactDictMetaMap, Map<Span, Set<DictInfo>> spanVSPartialDictMetaMap, int occurencesCount, int metaTokensCount ) {
		for (Span span : spans) {
			int spanLength = span.getEnd() - span.getStart();
			if (occurencesCount == metaTokensCount && metaTokensCount == spanLength) {
				if (spanVSExactDictMetaMap.containsKey(span)) {
					spanVSExactDictMetaMap.get(span).add(dictMeta);
				} else {
					Set<DictInfo> tempDictMetaSet = new LinkedHashSet<>();
					tempDictMetaSet.add(dictMeta);
					spanVSExactDictMetaMap.put(span, tempDictMetaSet);
				}
			} else {
				if (spanVSPartialDictMetaMap.containsKey(span)) {
					spanVSPartialDictMetaMap.get(span).add(dictMeta);
				} else {
					Set<DictInfo> tempDictMetaSet = new LinkedHashSet<>();
					tempDictMetaSet.add(dictMeta);
					spanVSPartialDictMetaMap.put(span, tempDictMetaSet);
				}
			}
		}
	}

	/**
	 * For DATA_MATCH, replaces every argument that is a set of stages with the union of those
	 * stages' categories. The same array is modified in place and returned. Other API categories
	 * pass through unchanged.
	 */
	public static Object[] modifyArgsFromPrimaryToSecondaryImpl(Object[] args, APICategory apiCategory) {
		switch (apiCategory) {
			case DATA_MATCH:
				for (int i = 0; i < args.length; i++) {
					if (args[i] instanceof Set) {
						Set<?> dataMatchTypes = (Set<?>) args[i];
						// Only the first element is inspected, so a set of mixed element types is
						// treated by its first element's type.
						if (isSetOfDBDataMatchStage(dataMatchTypes)) {
							Set<DBDataMatchStage> dataMatchStages = (Set<DBDataMatchStage>) args[i];
							args[i] = getSecondaryImplMatchTypes(dataMatchStages);
						}
					}
				}
				return args;
			default:
				return args;
		}
	}

	/**
	 * Reverse of the conversion above. Each category set becomes the set of stages its members
	 * belong to, so fine-grained distinctions within a stage are lost.
	 */
	public static Object[] modifyArgsFromSecondaryToPrimaryImpl(Object[] args, APICategory apiCategory) {
		switch (apiCategory) {
			case DATA_MATCH:
				for (int i = 0; i < args.length; i++) {
					if (args[i] instanceof Set) {
						Set<?> dataMatchTypes = (Set<?>) args[i];
						if (isSetOfDBDataMatchCategory(dataMatchTypes)) {
							Set<DBDataMatchCategory> dataMatchCategories = (Set<DBDataMatchCategory>) args[i];
							args[i] = getPrimaryImplMatchTypes(dataMatchCategories);
						}
					}
				}
				return args;
			default:
				return args;
		}
	}

	private static boolean isSetOfDBDataMatchStage(Set<?> allowedMatchTypes) {
		// Null or empty sets are never converted, so an empty set stays as it is.
		if (allowedMatchTypes == null || allowedMatchTypes.isEmpty()) {
			return false;
		}

		Object firstElement = allowedMatchTypes.iterator().next();
		return firstElement instanceof DBDataMatchStage;
	}

	private static boolean isSetOfDBDataMatchCategory(Set<?> allowedMatchTypes) {
		if (allowedMatchTypes == null || allowedMatchTypes.isEmpty()) {
			return false;
		}

		Object firstElement = allowedMatchTypes.iterator().next();
		return firstElement instanceof DBDataMatchCategory;
	}

	/**
	 * Example: {DATA_SPLIT, DATA_STEMMED_FUZZY} yields {DATA_ACTUAL_DIRECT, DATA_ACTUAL_FUZZY}.
	 * Duplicate stages collapse in the HashSet.
	 */
	public static Set<DBDataMatchStage> getPrimaryImplMatchTypes(Set<DBDataMatchCategory> dataMatchCategories) {
		Set<DBDataMatchStage> dataMatchStages = new HashSet<>();
		for (DBDataMatchCategory dataMatchCategory : dataMatchCategories) {
			DBDataMatchStage dbDataMatchStage =  getDBDataMatchStages(dataMatchCategory);
			if (dbDataMatchStage != null) {
				dataMatchStages.add(dbDataMatchStage);
			}
		}
		return dataMatchStages;
	}

	/**
	 * Example: {DATA_ACTUAL_DIRECT} yields the four direct categories. A stage missing from the
	 * map, such as DATA_ACTUAL_PARTIAL, contributes nothing.
	 */
	public static Set<DBDataMatchCategory> getSecondaryImplMatchTypes(Set<DBDataMatchStage> dataMatchStages) {
		Set<DBDataMatchCategory> dataMatchCategories = new HashSet<>();
		for (DBDataMatchStage dataMatchStage : dataMatchStages) {
			Set<DBDataMatchCategory> dbDataMatchCategory =  getDBDataMatchCategories(dataMatchStage);
			if (dbDataMatchCategory != null) {
				dataMatchCategories.addAll(dbDataMatchCategory);
			}
		}
		return dataMatchCategories;
	}

	/**
	 * This method is used for getting the match categories belonging to the given match stage
	 *
	 * @param dataMatchStage
	 * @return
	 */
	public static Set<DBDataMatchCategory> getDBDataMatchCategories(DBDataMatchStage dataMatchStage) {
		try {
			// Returns the shared static set itself, or null for a stage without an entry, so
			// callers must not modify the result.
			return DATAMATCHSTAGE_VS_DATAMATCHCATEGORY_MAP.get(dataMatchStage);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "No DBDataMatchCategory found for given DBDataMatchStage", e);
		}
		return new HashSet<>();
	}

	/**
	 * This method is used for getting the match stage the given match category belongs to
	 *
	 * @param dataMatchCategory
	 * @return
	 */
	public static DBDataMatchStage getDBDataMatchStages(DBDataMatchCategory dataMatchCategory) {
		try {
			// Any category outside the three sets, including null, falls through to
			// DATA_ACTUAL_PARTIAL; the null return below is reached only after an exception.
			if (DIRECT_MATCH_CATEGORIES.contains(dataMatchCategory)) {
				return DBDataMatchStage.DATA_ACTUAL_DIRECT;
			} else if (STEMMED_MATCH_CATEGORIES.contains(dataMatchCategory)) {
				return DBDataMatchStage.DATA_ACTUAL_STEMMED;
			} else if (FUZZY_MATCH_CATEGORIES.contains(dataMatchCategory)){
				return DBDataMatchStage.DATA_ACTUAL_FUZZY;
			}else {
				return DBDataMatchStage.DATA_ACTUAL_PARTIAL;
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "No DBDataMatchStage found for given DBDataMatchCategory", e);
		}
		return null;
	}

	public static Set<DBDataMatchCategory> getAllowedMatchCategories(Boolean doStemMatch, Boolean doFuzzyMatch) {
		Set<DBDataMatchCategory> allowedMatchCategories = new HashSet<>();
		try {
			// Direct categories are always allowed. A null flag throws NullPointerException on
			// unboxing, and the handler then returns whatever had been added before it.
			allowedMatchCategories.addAll(DIRECT_MATCH_CATEGORIES);
			if (doStemMatch) {
				allowedMatchCategories.addAll(STEMMED_MATCH_CATEGORIES);
			}
			if (doFuzzyMatch) {
				allowedMatchCategories.addAll(FUZZY_MATCH_CATEGORIES);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Some exception occurred while fetching allowed match categories ", e);
			return allowedMatchCategories;
		}
		return allowedMatchCategories;
	}

	public static String preProcessValue(String value) {
		// Uses the current query language from NLPUtil for accent normalization.
		return preProcessValue(value, NLPUtil.getQueryLanguage());
	}

	/**
	 * The text is lower-cased and accent-normalized, then non-alphanumeric characters become spaces,
	 * and it is trimmed and its whitespace collapsed, so "New-York  City!" becomes "new york city". Null
	 * gives null, and any exception returns the input unchanged.
	 */
	public static String preProcessValue(String value, Language language) {
		String processedValue = null;
		if (value != null) {
			try {
				processedValue = value.toLowerCase();
				processedValue = AccentNormalizerUtil.normalizeAccents(processedValue, language, NLPUtil.getServiceName());
				// Only ASCII letters and digits survive this step; any other character still
				// present after accent normalization becomes a space.
				processedValue = processedValue.replaceAll("[^a-zA-Z\\d]", " ");
				processedValue = processedValue.trim();
				processedValue = processedValue.replaceAll("\\s+", " ");
			} catch (Exception e) {
				return value;
			}
		} else {
			return null;
		}
		return processedValue;
	}

	/**
	 * Compares the two texts as multisets of tokens after preprocessing, ignoring order. "York,
	 * New" matches "new-york", but "new new york" does not match "new york" because the counts
	 * differ. A null argument makes split throw, and the handler returns false.
	 */
	public static boolean isOrgDataMatchesUserTokens(String query, String targetData) {
		try {
			query = AnalyticsColumnDataUtil.preProcessValue(query);
			targetData = AnalyticsColumnDataUtil.preProcessValue(targetData);
			String[] userTokensArr = query.split("[^a-zA-Z\\d]");
			String[] targetDataTokensArr = targetData.split("[^a-zA-Z\\d]");
			Map<String, Integer> userTokensCount = AnalyticsColumnDataUtil.countTokens(userTokensArr);
			Map<String, Integer> targetDataTokensCount = AnalyticsColumnDataUtil.countTokens(targetDataTokensArr);
			if (userTokensCount.equals(targetDataTokensCount)) {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Some exception occurred while checking if user queried word matches the original data", e);
			return Boolean.FALSE;
		}
	}

	/**
	 * True when the preprocessed target contains the preprocessed query or its stemmed form as a
	 * plain substring, not on token boundaries, so "york" is found in "new yorkshire". Exceptions,
	 * for example from a null target, yield false.
	 */
	public static boolean isOrgDataContainsUserTokens(String userQuery, String targetData) {
		try {
			userQuery = AnalyticsColumnDataUtil.preProcessValue(userQuery);
			String stemmedUserQuery = DataModelUtil.getStemmedValue(userQuery);
			targetData = AnalyticsColumnDataUtil.preProcessValue(targetData);
			if (targetData.contains(userQuery) || targetData.contains(stemmedUserQuery)){
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Some exception occurred while checking if user queried word matches the original data", e);
			return Boolean.FALSE;
		}
	}

	/**
	 * Counts how often each token occurs, for example ["a","b","a"] gives {a=2, b=1}, so equal
	 * maps mean the same tokens with the same multiplicities.
	 */
	public static Map<String, Integer> countTokens(String[] tokens) {
		Map<String, Integer> count = new HashMap<>();
		for (String token : tokens) {
			count.put(token, count.getOrDefault(token, 0) + 1);
		}
		return count;
	}

	private static DBDataMatchCategory getUpdatedMatchCategory(DBDataMatchCategory dbDataMatchCategory) {
		// Split categories map to their non-split counterpart; every other category, including
		// null, is returned unchanged.
		return DATASPLITMATCHCATEGORY_VS_DATAMATCHCATEGORY_MAP.getOrDefault(dbDataMatchCategory, dbDataMatchCategory);
	}
}
