/*
 * Finds, for each token of a query, the tree leaves it matches under starts-with search. The query
 * is preprocessed, split on spaces and stemmed, and both the original and stemmed forms are
 * searched. EXACT hits from both forms are pooled for every token. STARTS_WITH hits are added only
 * for the last token and only from its original form, so the final word can be partly typed. The
 * result maps token index to leaves in index order. It is empty when the tree is null or
 * preprocessing returns null.
 */
package com.zoho.nlp.matchfinder;

import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.treedatastructure.TreeInterface;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

public class TreeMatcher {

	public Map<Integer, Set<Leaf>> getIndexWiseMetaInfoForStartsWith(String query, TreeInterface tree, Long dbID, HttpServletRequest request) throws Exception {
		Long currentTimeStamp = System.currentTimeMillis();

		TreeMap<Integer,Set<Leaf>> indexVSMetaInfoSet = new TreeMap<>();

		if(tree != null) {
			String preProcessedEntity = TreeUtil.preProcessValue(query);

			if(preProcessedEntity != null) {
				String[] preProcessedEntityTokens = MatchFinderUtil.splitByWhiteSpace(preProcessedEntity);
				// Both arrays come from splitting the same string, so index i lines up between
				// them.
				String[] stemmedEntityTokens = MatchFinderUtil.getStemmedTokens(preProcessedEntity);
				String orgToken = null, stemmedToken = null;
				Set<Leaf> aggregateMetaInfoSet;
				Map<MatchType, Set<Leaf>> matchTypeVSMetaInfoSetForOrgToken = null, matchTypeVSMetaInfoSetForStemmedToken = null;

				HashSet<AbstractIDHolder> visitedIDHolders = null;

				for(int i=0;i<preProcessedEntityTokens.length;i++) {
					orgToken = preProcessedEntityTokens[i];
					stemmedToken = stemmedEntityTokens[i];
					aggregateMetaInfoSet = new LinkedHashSet<Leaf>();
					// The visited set is reset for each token, so an ID holder is deduplicated
					// within one index but can appear at several indexes.
					visitedIDHolders = new HashSet<>();					

					/*
					 * This search logic is valid only for StartsWith Search.
					 */
					matchTypeVSMetaInfoSetForOrgToken = tree.search(orgToken);
					matchTypeVSMetaInfoSetForStemmedToken = tree.search(stemmedToken);

					// Checking for exact tokens match for both original tokens and stemmed tokens
					if(matchTypeVSMetaInfoSetForOrgToken.containsKey(MatchType.EXACT)) {
						// Original-form hits are added first, so for a shared ID holder the
						// original-form leaf wins over the stemmed one.
						updatedMetaInfo(matchTypeVSMetaInfoSetForOrgToken.get(MatchType.EXACT), aggregateMetaInfoSet, visitedIDHolders);
					}
					if(matchTypeVSMetaInfoSetForStemmedToken.containsKey(MatchType.EXACT)) {
						updatedMetaInfo(matchTypeVSMetaInfoSetForStemmedToken.get(MatchType.EXACT), aggregateMetaInfoSet, visitedIDHolders);
					}

					// Only the last token may be incomplete, so prefix matches are taken for it
					// alone.
					if(i == (preProcessedEntityTokens.length - 1)) {
						// Checking for partial tokens match for only original tokens
						if(matchTypeVSMetaInfoSetForOrgToken.containsKey(MatchType.STARTS_WITH)) {
							updatedMetaInfo(matchTypeVSMetaInfoSetForOrgToken.get(MatchType.STARTS_WITH), aggregateMetaInfoSet, visitedIDHolders);
						}
					}

					indexVSMetaInfoSet.put(i, aggregateMetaInfoSet);

				}
			} 
		}

		return indexVSMetaInfoSet;
	}






	/**
	 * Keeps the first leaf seen for each ID holder; later leaves with the same ID are dropped even
	 * if they differ.
	 */
	private void updatedMetaInfo(Set<Leaf> metaInfoSet, Set<Leaf> aggregateMetaInfoSet, Set<AbstractIDHolder> visitedIDHolderDataIndexPairs) {
		AbstractIDHolder abstractIDHolder;
		for(Leaf metaInfo : metaInfoSet) {
			abstractIDHolder = metaInfo.getID();
			if(!visitedIDHolderDataIndexPairs.contains(abstractIDHolder)) {
				visitedIDHolderDataIndexPairs.add(abstractIDHolder);
				aggregateMetaInfoSet.add(metaInfo);
			}
		}
	}


}
