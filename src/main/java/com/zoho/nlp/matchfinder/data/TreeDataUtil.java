/*
 * Turns trie search results for the tokens of a query into a map from each data ID holder to its
 * match details, keyed by match category. updateMetaMatches searches each token and keeps the
 * exact-match leaves. It keeps one leaf per ID holder, records every leaf's target token position
 * per holder and token, and then passes each token's leaves to updateColumnTableOccurencesMap.
 * That method and updateDataOccurencesMap share one merge rule. If a holder and category are
 * already in the map, they gain another word position; otherwise a new MatchDetails wrapping a
 * fresh DataLeaf is added. The maps supplied by the caller are changed in place.
 */
package com.zoho.nlp.matchfinder.data;

import com.zoho.nlp.matchfinder.MatchCategory;
import com.zoho.nlp.matchfinder.MatchDetails;
import com.zoho.nlp.matchfinder.MatchType;
import com.zoho.nlp.matchfinder.QueryCategory;
import com.zoho.nlp.matchfinder.idholder.data.DataIDHolder;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.treedatastructure.TreeInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class TreeDataUtil {
	
	
/**
 * Fills dataIDVSOccurencesMap and idHolderVSTokenPositions in place, using each token's array
 * index i as its query word position.
 */
public static void updateMetaMatches(String[] preProcessedEntityTokens, Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> dataIDVSOccurencesMap, Boolean doOnlyExactMatch, TreeInterface trie, Map<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>> idHolderVSTokenPositions) {
		
		Map<Integer, Set<Leaf>> indexVSTrieLeaves = new HashMap<>();
		// TreeMap keeps leaf counts ascending, so the exact-only pass below reaches the token with
		// the fewest distinct ID holders first; tokens with equal counts stay in array order
		// because each group is a LinkedHashSet.
		Map<Integer, Set<Integer>> trieLeavesCountVSIndeces = new TreeMap<>();
		for(int i=0; i<preProcessedEntityTokens.length; i++) {
			String preProcessedEntityToken = preProcessedEntityTokens[i];
			
			Long startTime = System.nanoTime();
			Set<Leaf> metaInfoSet = new LinkedHashSet<Leaf>();
			Long startSearchTime = System.currentTimeMillis();
			// Only the EXACT entry of the search result is used. When it is absent, metaInfoSet
			// stays empty and the token is grouped under count 0.
			Map<MatchType, Set<Leaf>> matchTypeVSMetaInfoSetForOrgToken = trie.search(preProcessedEntityToken, true);
			Long endSearchTime = System.currentTimeMillis();
			Long timeToSearch = endSearchTime - startSearchTime;
			
			if(matchTypeVSMetaInfoSetForOrgToken.containsKey(MatchType.EXACT)) {
				metaInfoSet.addAll(matchTypeVSMetaInfoSetForOrgToken.get(MatchType.EXACT));
			}
			// Also records this token's positions into idHolderVSTokenPositions as a side effect,
			// before any exact-only restriction is applied.
			Set<Leaf> uniqueTrieLeaves = getDeDuplicatedLeaves(preProcessedEntityToken, metaInfoSet, idHolderVSTokenPositions);
			int trieLeavesCount = uniqueTrieLeaves.size();
			if(trieLeavesCountVSIndeces.containsKey(trieLeavesCount)) {
				trieLeavesCountVSIndeces.get(trieLeavesCount).add(i);
			} else {
				Set<Integer> tempIndecesSet = new LinkedHashSet<Integer>();
				tempIndecesSet.add(i);
				trieLeavesCountVSIndeces.put(trieLeavesCount, tempIndecesSet);
			}
			indexVSTrieLeaves.put(i, uniqueTrieLeaves);
		}
		
		// Restricts every token to the ID holders of the token with the fewest leaves. Example:
		// token 0 has holders {A, B, C} and token 1 has {A}; token 1 is visited first, so
		// allowedIDHolders becomes {A} and token 0 keeps only its A leaf.
		if(doOnlyExactMatch) {
			Iterator<Map.Entry<Integer, Set<Integer>>> iterator = trieLeavesCountVSIndeces.entrySet().iterator();
			Set<DataIDHolder> allowedIDHolders = new HashSet<>();
			Map<Integer, Leaf[]> indexVSLeaves = new TreeMap<>();
			// True only until the first index is handled, so exactly one token defines
			// allowedIDHolders.
			Boolean switchStatus = true;
			while(iterator.hasNext()) {
				Map.Entry<Integer, Set<Integer>> entry = iterator.next();
				Set<Integer> indeces = entry.getValue();
				for(Integer index: indeces) {
					Set<Leaf> trieLeaves = indexVSTrieLeaves.get(index);
					if(switchStatus) {
						// If the first token found nothing (count 0), this set is empty, and
						// getRestrictedLeaves then leaves every other token with an empty array.
						allowedIDHolders = getDeDuplicatedIDHolders(trieLeaves);
						indexVSLeaves.put(index, trieLeaves.toArray(new Leaf[trieLeaves.size()]));
						switchStatus = false;
					} else {
						Leaf[] leaves = getRestrictedLeaves(allowedIDHolders, trieLeaves);
						indexVSLeaves.put(index, leaves);
					}
				}
			}
			Iterator<Map.Entry<Integer, Leaf[]>> leavesIterator = indexVSLeaves.entrySet().iterator();
			while(leavesIterator.hasNext()) {
				Map.Entry<Integer, Leaf[]> entry = leavesIterator.next();
				Integer index = entry.getKey();
				Leaf[] leaves = entry.getValue();
				// indexVSLeaves is a TreeMap, so tokens are merged in ascending index order; the
				// leaves are already filtered, and passing the set again applies the same check.
				updateColumnTableOccurencesMap(leaves, QueryCategory.ACTUAL, dataIDVSOccurencesMap, index, allowedIDHolders );
			}
		} else {
			Iterator<Map.Entry<Integer, Set<Leaf>>> iterator = indexVSTrieLeaves.entrySet().iterator();
			while(iterator.hasNext()) {
				Map.Entry<Integer, Set<Leaf>> entry = iterator.next();
				Integer index = entry.getKey();
				Set<Leaf> trieLeaves = entry.getValue();
				// Without the exact-only restriction, each token's de-duplicated leaves are merged
				// unfiltered, with null meaning no holder check.
				updateColumnTableOccurencesMap(trieLeaves.toArray(new Leaf[trieLeaves.size()]), QueryCategory.ACTUAL, dataIDVSOccurencesMap, index, null);
			}
		}
	}
	
	/**
	 * Keeps the leaves whose ID is in allowedIDHolders, in the iteration order of trieLeaves; each
	 * ID is cast to DataIDHolder.
	 */
	private static Leaf[] getRestrictedLeaves(Set<DataIDHolder> allowedIDHolders, Set<Leaf> trieLeaves) {
		List<Leaf> restrictedLeaves = new ArrayList<Leaf>();
		for(Leaf leaf: trieLeaves) {
			DataIDHolder idHolder = (DataIDHolder)leaf.getID();
			if(allowedIDHolders.contains(idHolder)) {
				restrictedLeaves.add(leaf);
			}
		}
		return restrictedLeaves.toArray(new Leaf[restrictedLeaves.size()]);
	}
	
	private static Set<DataIDHolder> getDeDuplicatedIDHolders(Set<Leaf> trieLeaves) {
		Set<DataIDHolder> dataIDHolderSet = new HashSet<>();
		for(Leaf trieLeaf: trieLeaves) {
			dataIDHolderSet.add((DataIDHolder)trieLeaf.getID());
		}
		return dataIDHolderSet;
	}
	
	/**
	 * Records the target position of every leaf, including those dropped as duplicates, and
	 * returns the first leaf per holder. Example for token "x" with L1(A, pos 0), L2(A, pos 2),
	 * L3(B, pos 1): the map gains A→{x→{0,2}} and B→{x→{1}}, and {L1, L3} is returned.
	 */
	private static Set<Leaf> getDeDuplicatedLeaves(String token, Set<Leaf> trieLeaves, Map<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>> idHolderVSTokenPositions) {
		Set<DataIDHolder> uniqueDataIDHolders = new HashSet<>();
		Set<Leaf> deDuplicatedTrieLeaves = new LinkedHashSet<>();
		for(Leaf trieLeaf: trieLeaves) {
			DataIDHolder dataIDHolder = (DataIDHolder) trieLeaf.getID();
			if(idHolderVSTokenPositions.containsKey(dataIDHolder)) {
				Map<String, LinkedHashSet<Integer>> tokenVSIndeces = idHolderVSTokenPositions.get(dataIDHolder);
				if(!tokenVSIndeces.containsKey(token)) {
					LinkedHashSet<Integer> tempIndeces = new LinkedHashSet<>();
					tempIndeces.add(trieLeaf.getTargetTokenPos());
					tokenVSIndeces.put(token, tempIndeces);
				} else {
					tokenVSIndeces.get(token).add(trieLeaf.getTargetTokenPos());
				}
			} else {
				Map<String, LinkedHashSet<Integer>> tempTokenVsIndecesSet = new HashMap<>();
				LinkedHashSet<Integer> tempIndeces = new LinkedHashSet<>();
				tempIndeces.add(trieLeaf.getTargetTokenPos());
				tempTokenVsIndecesSet.put(token, tempIndeces);
				idHolderVSTokenPositions.put(dataIDHolder, tempTokenVsIndecesSet);
			}
			// The first leaf seen for a holder wins; later leaves of the same holder only add
			// positions above.
			if(!uniqueDataIDHolders.contains(dataIDHolder)) {
				deDuplicatedTrieLeaves.add(trieLeaf);
				uniqueDataIDHolders.add(dataIDHolder);
			}
			
		}
		return deDuplicatedTrieLeaves;
	}

/**
 * Null arrays and null elements are skipped. wordPos is the query token index, and it is stored
 * next to each leaf's target token position.
 */
public static void updateColumnTableOccurencesMap(Leaf[] trieLeaves, QueryCategory queryCategory, Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> dataMatchCategoryVSMatchDetailsMap, int wordPos, Set<DataIDHolder> allowedIDHolders) {
		
		if (trieLeaves != null) {
			for (Leaf parentTrieLeaf : trieLeaves) {
				if(parentTrieLeaf != null) {
					byte matchCategoryValue = parentTrieLeaf.getMatchCategory();
					// The byte category goes through DataMatchUtil, so leaves with the same byte
					// merge under one MatchCategory key.
					MatchCategory currMatchCategory = DataMatchUtil.getDataMatchCategory(matchCategoryValue);
					AbstractIDHolder idHolder = parentTrieLeaf.getID();
						// A null allowedIDHolders lets every leaf through.
						if(allowedIDHolders == null || allowedIDHolders.contains((DataIDHolder)idHolder)) {
							if (dataMatchCategoryVSMatchDetailsMap.containsKey(idHolder)) {
								Map<MatchCategory, MatchDetails> prevMetaTypeVSMetaInfoMap = dataMatchCategoryVSMatchDetailsMap.get(idHolder);
								// For Matches with Same ID and Same Match Type But with Different Token Positions
								MatchDetails prevMatchDetails = prevMetaTypeVSMetaInfoMap.get(currMatchCategory);
								if (prevMatchDetails != null) {
									// Same holder and same category: only a new (target position,
									// word position) pair is added to the existing details.
									prevMatchDetails.addWordPos(parentTrieLeaf.getTargetTokenPos(), wordPos);
								} else {
									putIDHolderOccurenceMap(parentTrieLeaf, queryCategory, wordPos,
											prevMetaTypeVSMetaInfoMap);
								}
							} else {
								// A holder not yet in the map gets a new inner map holding this
								// one category.
								updateIDHolderOccurenceMap(parentTrieLeaf, queryCategory, wordPos,
										idHolder, dataMatchCategoryVSMatchDetailsMap);
							}
						}
				}
			}
		}
	}
	
	private static void updateIDHolderOccurenceMap(Leaf parentTrieLeaf, QueryCategory queryCategory,
			int wordPos, AbstractIDHolder abstractIDHolder,
			Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> idHolderOccurenceMap) {
	
		// A new DataLeaf is built from the leaf's fields, so the stored MatchDetails holds that
		// object rather than the trie leaf passed in.
		Leaf trieLeaf = new DataLeaf(parentTrieLeaf.getID(), parentTrieLeaf.getActualTokensCount(), parentTrieLeaf.getTargetTokenPos(), parentTrieLeaf.getMatchCategory(), parentTrieLeaf.getDictTypes());
		MatchDetails matchDetails = new MatchDetails(trieLeaf, queryCategory);
		matchDetails.addWordPos(parentTrieLeaf.getTargetTokenPos(), wordPos);
		Map<MatchCategory, MatchDetails> metaTypeVSMatchInfo = new HashMap<>();
		byte matchCategoryValue = parentTrieLeaf.getMatchCategory();
		MatchCategory currMatchCategory = DataMatchUtil.getDataMatchCategory(matchCategoryValue);
		metaTypeVSMatchInfo.put(currMatchCategory, matchDetails);
		idHolderOccurenceMap.put(abstractIDHolder, metaTypeVSMatchInfo);
	}
	
	/**
	 * Called only when the holder's map has no entry for this leaf's category, so the put adds an
	 * entry rather than replacing one.
	 */
	private static void putIDHolderOccurenceMap(Leaf parentTrieLeaf,
			QueryCategory queryCategory,
			int wordPos,
			Map<MatchCategory, MatchDetails> prevMatchTypeVSMatchDetailsMap) {

		Leaf trieLeaf = new DataLeaf(parentTrieLeaf.getID(), parentTrieLeaf.getActualTokensCount(), parentTrieLeaf.getTargetTokenPos(), parentTrieLeaf.getMatchCategory(), parentTrieLeaf.getDictTypes());
		MatchDetails matchDetails = new MatchDetails(trieLeaf, queryCategory);
		matchDetails.addWordPos(parentTrieLeaf.getTargetTokenPos(), wordPos);
		byte matchCategoryValue = parentTrieLeaf.getMatchCategory();
		MatchCategory currMatchCategory = DataMatchUtil.getDataMatchCategory(matchCategoryValue);
		prevMatchTypeVSMatchDetailsMap.put(currMatchCategory, matchDetails);
	}
	
	
	/**
	 * Merges already built MatchDetails into idHolderMatchInfo at a single word position, with the
	 * same three cases as updateColumnTableOccurencesMap. Each new entry keeps the source detail's
	 * own query category.
	 */
	public static void updateDataOccurencesMap(MatchDetails[] matchDetailsArr, Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> idHolderMatchInfo, short wordPos) {
		
		if (matchDetailsArr != null) {
			for (MatchDetails parentMatchDetails : matchDetailsArr) {
				if(parentMatchDetails != null) {
					byte matchCategoryValue = parentMatchDetails.getMatchCategory();
					MatchCategory currMatchCategory = DataMatchUtil.getDataMatchCategory(matchCategoryValue);
					AbstractIDHolder idHolder = parentMatchDetails.getID();
					QueryCategory queryCategory = parentMatchDetails.getQueryCategory();
					if (idHolderMatchInfo.containsKey(idHolder)) {
						Map<MatchCategory, MatchDetails> prevMetaTypeVSMetaInfoMap = idHolderMatchInfo.get(idHolder);
						// For Matches with Same ID and Same Match Type But with Different Token Positions
						MatchDetails prevMatchInfo = prevMetaTypeVSMetaInfoMap.get(currMatchCategory);
						if (prevMatchInfo != null) {
							// The target position comes from the source details, and wordPos is
							// the position supplied by the caller.
							prevMatchInfo.addWordPos(parentMatchDetails.getTargetTokenPos(), wordPos);
						} else {
							// For Matches with Same ID But with Different Match Type
							Leaf tempMatchInfo = new DataLeaf(parentMatchDetails.getID(), parentMatchDetails.getActualTokensCount(), parentMatchDetails.getTargetTokenPos(), parentMatchDetails.getMatchCategory(), parentMatchDetails.getDictTypes());
							MatchDetails matchDetails = new MatchDetails(tempMatchInfo, queryCategory);
							matchDetails.addWordPos(parentMatchDetails.getTargetTokenPos(), wordPos);
							byte tempMatchCategoryValue = parentMatchDetails.getMatchCategory();
							MatchCategory tempCurrMatchCategory = DataMatchUtil.getDataMatchCategory(tempMatchCategoryValue);
							prevMetaTypeVSMetaInfoMap.put(tempCurrMatchCategory, matchDetails);
						}
					} else {
						// For Matches with Different ID
						Leaf tempMatchInfo = new DataLeaf(parentMatchDetails.getID(), parentMatchDetails.getActualTokensCount(), parentMatchDetails.getTargetTokenPos(), parentMatchDetails.getMatchCategory(), parentMatchDetails.getDictTypes());
						MatchDetails matchDetails = new MatchDetails(tempMatchInfo, queryCategory);
						matchDetails.addWordPos(parentMatchDetails.getTargetTokenPos(), wordPos);
						Map<MatchCategory, MatchDetails> metaTypeVSMatchInfo = new HashMap<>();
						byte tempMatchCategoryValue = parentMatchDetails.getMatchCategory();
						MatchCategory tempCurrMatchCategory = DataMatchUtil.getDataMatchCategory(tempMatchCategoryValue);
						metaTypeVSMatchInfo.put(tempCurrMatchCategory, matchDetails);
						idHolderMatchInfo.put(idHolder, metaTypeVSMatchInfo);
					}
				}
			}
		}
	}
	
}
